/*
 * Lets the user set how large the chosen ghost image appears, as a fraction of screen height,
 * using a seek bar. On creation it reads the image index and ratio from PreferencesManager, scales
 * the bitmap to that height and places the bar. Each accepted bar move repeats the scaling and
 * stores the new ratio.
 */
package beckett.kuso.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;

public class CameraPictrueSize extends BaseActivity implements
		View.OnClickListener {

	private PreferencesManager preferencesManager;

	/** 图片大小比值 */
	private float size;

	/**
	 * Indexed by the stored ghost image choice, so that index must lie in 0 to 7; position 5 is
	 * the image that gets the extra quarter scale.
	 */
	private int[] ghostImages = { R.drawable.ghost1, R.drawable.ghost2,
			R.drawable.ghost3, R.drawable.ghost4, R.drawable.ghost5,
			R.drawable.ghost6, R.drawable.ghost7, R.drawable.ghost8 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_pictrue_size);
		setTitle(getString(R.string.picture_size));
		backClick(this);
		final ImageView imageView = (ImageView) findViewById(R.id.image);
		final SeekBar seekBar = (SeekBar) findViewById(R.id.image_seekbar);
		preferencesManager = new PreferencesManager(this);
		getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int drawId = preferencesManager.getGhostImageDraw1();
		size = preferencesManager.getGhostSize();
		Bitmap nowBm = BitmapFactory.decodeResource(getResources(),
				ghostImages[drawId]);

		// 第6张图片按0.25倍缩放
		float nowHeight;
		if (drawId == 5) {
			nowHeight = screenHeight * size * 0.25f;
		} else {
			nowHeight = screenHeight * size;
		}
		// Example: a screen height of 1920, a size of 0.5 and a 480-pixel-high bitmap give
		// nowHeight 960 and sw 2.0, which doubles both sides; with drawId 5, nowHeight is 240 and
		// sw is 0.5.
		float sw = nowHeight / nowBm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(sw, sw);// 长和宽放大缩小的比例
		Bitmap newbm = Bitmap.createBitmap(nowBm, 0, 0, nowBm.getWidth(),
				nowBm.getHeight(), matrix, true);

		imageView.setImageBitmap(newbm);
		seekBar.setProgress((int) (size * 100));

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean arg2) {
				// Positions below 2 or above 98 are ignored and leave the image and the stored
				// ratio at their last accepted values, so bar moves keep the ratio within 0.02 to
				// 0.98.
				if (progress < 2 || progress > 98) {
					return;
				}

				int drawId = preferencesManager.getGhostImageDraw1();
				getWindowManager().getDefaultDisplay().getWidth();
				int screenHeight = getWindowManager().getDefaultDisplay()
						.getHeight();
				size = progress / 100f;

				float f = screenHeight * (progress / 100f);

				Bitmap nowBm = BitmapFactory.decodeResource(getResources(),
						ghostImages[drawId]);
				float nowHeight;
				if (drawId == 5) {
					nowHeight = screenHeight * size * 0.25f;
				} else {
					nowHeight = screenHeight * size;
				}
				float sw = nowHeight / nowBm.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(sw, sw);// 长和宽放大缩小的比例
				Bitmap newbm = Bitmap.createBitmap(nowBm, 0, 0,
						nowBm.getWidth(), nowBm.getHeight(), matrix, true);

				imageView.setImageBitmap(newbm);

				// Saved on every accepted move rather than on release, so leaving the screen keeps
				// whatever size was last shown.
				preferencesManager.saveGhostSize(size);

			}
		});
	}

	void setImage() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		}
	}
}
