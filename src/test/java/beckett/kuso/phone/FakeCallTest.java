package beckett.kuso.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import beckett.kuso.MainActivity;
import beckett.kuso.R;
import beckett.kuso.TestSupport;
import beckett.kuso.tools.ToolsSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeCallTest.Wallpaper.class)
public class FakeCallTest {

	/**
	 * The device's wallpaper. Robolectric 4.18.1's own WallpaperManager shadow names a class of
	 * SDK 36 and fails to load on SDK 35 (NoClassDefFoundError WallpaperDescription).
	 */
	@Implements(WallpaperManager.class)
	public static class Wallpaper {

		static final Drawable WALLPAPER = new ColorDrawable(Color.BLUE);

		@Implementation
		protected Drawable getDrawable() {
			return WALLPAPER;
		}
	}

	@Test
	public void lockScreenButtonPlaysTheCallThenClosesEveryTrackedScreen() {
		ToolsSupport.installSounds(2000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		main.findViewById(R.id.launcher_phone).performClick();
		final UnlockActivity unlock = TestSupport.follow(main, UnlockActivity.class);
		assertSame(Wallpaper.WALLPAPER, unlock.findViewById(R.id.main_linear).getBackground());
		unlock.findViewById(R.id.button).performClick();
		final CallingActivity calling = TestSupport.follow(unlock, CallingActivity.class);
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) calling.getSystemService(Context.NOTIFICATION_SERVICE));
		assertNotNull(notifications.getNotification(1));

		final View callPanel = calling.findViewById(R.id.incall_layout);
		TestSupport.waitFor(() -> callPanel.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, calling.findViewById(R.id.info_linear).getVisibility());
		TestSupport.waitFor(() -> ToolsSupport.playing(R.raw.du));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		final TextView seconds = (TextView) calling.findViewById(R.id.incall_seconds);
		assertEquals(View.INVISIBLE, seconds.getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the dial tone ends
		TestSupport.waitFor(() -> ToolsSupport.playing(R.raw.phone));
		TestSupport.waitFor(() -> "00:02".equals(seconds.getText().toString()));
		assertEquals(View.VISIBLE, seconds.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the recording ends
		final View endPanel = calling.findViewById(R.id.incall_finish_layout);
		TestSupport.waitFor(() -> endPanel.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, callPanel.getVisibility());
		assertTrue(ToolsSupport.playing(R.raw.call_f));
		assertNotNull(notifications.getNotification(1));

		// five seconds on, the notification goes and every tracked screen closes
		TestSupport.waitFor(() -> notifications.getNotification(1) == null && calling.isFinishing() && unlock.isFinishing());
	}

	@Test
	public void callFinishPlaysItsSoundAndBackClosesEveryTrackedScreen() {
		ToolsSupport.installSounds(2000);
		UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
		CallFinishActivity finish = Robolectric.buildActivity(CallFinishActivity.class).setup().get();
		assertTrue(ToolsSupport.playing(R.raw.call_f));
		finish.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(unlock.isFinishing());
		assertTrue(finish.isFinishing());
	}
}
