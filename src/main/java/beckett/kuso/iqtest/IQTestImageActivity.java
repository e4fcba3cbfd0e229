/*
 * Shows the quiz's final image and, when the sound setting is on, plays a sound at raised music
 * volume. The image comes from a URI saved in preferences, which is resolved to a file path and
 * loaded as a bitmap, or from a built-in drawable when none is saved. onCreate stores the current
 * music volume before raising it, onStop restores it, and onDestroy releases the player.
 */
package beckett.kuso.iqtest;

import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.system.ImageUtil;

import java.io.IOException;

public class IQTestImageActivity extends Activity {
	private String iqTestImage;
	private boolean iqTestSound;
	private int currentVolume;
	private MediaPlayer mp;
	private PreferencesManager preferencesManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iq_test_image);
		preferencesManager = new PreferencesManager(this);
		iqTestSound = preferencesManager.getIqTestSound();
		iqTestImage = preferencesManager.getIqTestImage();
		// 测试图片
		ImageView imageView = (ImageView) findViewById(R.id.iq_image);
		// A null setting means no image has been chosen, so the bundled drawable is shown.
		if (iqTestImage != null) {
			String imagePath = ImageUtil.getRealPath(Uri.parse(iqTestImage),
					this);
			Bitmap bitmap = ImageUtil.loadBitmap(imagePath, true);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
			imageView.setBackgroundDrawable(bitmapDrawable);
		} else {
			imageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.p3));
		}

		if (iqTestSound) {
			mp = MediaPlayer.create(this, R.raw.ghost_sound);
			AudioManager am = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
			currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Integer arithmetic sets the volume to 80% of the maximum, rounded down; for example,
			// a maximum of 15 gives 120 / 10 = 12.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, max * 8 / 10,
					AudioManager.FLAG_PLAY_SOUND);
			// Exceptions from prepare are only printed, and start() is called either way.
			try {
				mp.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mp.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 仅在之前调整过音量时恢复原音量
		if (iqTestSound) {
			AudioManager am = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
					AudioManager.FLAG_PLAY_SOUND);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mp is created only when the sound setting is on, so it may still be null here.
		if (mp != null) {
			mp.release();
		}
	}
}
