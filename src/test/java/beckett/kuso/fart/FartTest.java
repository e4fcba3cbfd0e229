/*
 * Tests FartActivity, which counts down a stored number of seconds on screen and then plays a
 * stored sound. The tests also cover stopping and restarting that countdown and a banner whose
 * visibility follows the stored ad settings. ToolsSupport.installSounds must run before the
 * activity is built so that sounds can be looked up and checked with ToolsSupport.sound and
 * ToolsSupport.playing. Preferences are written before each activity starts because the activity
 * reads them when it starts.
 */
package beckett.kuso.fart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import beckett.kuso.MainActivity;
import beckett.kuso.R;
import beckett.kuso.TestSupport;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.more.FartSettingsActivity;
import beckett.kuso.tools.ToolsSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FartTest {

	@Test
	public void countsDownStoredSecondsThenPlaysStoredSoundWithBannerAndSettingsMenu() {
		// Sounds are installed before any activity exists, because the activity picks up its sound
		// player when it starts.
		ToolsSupport.installSounds(1000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PreferencesManager preferences = new PreferencesManager(main);
		// Two seconds to count and sound value 3, which the assertions expect to play R.raw.f14.
		preferences.saveFartSecond(2);
		preferences.saveFartValue(3);
		main.findViewById(R.id.launcher_fart).performClick();
		FartActivity fart = TestSupport.follow(main, FartActivity.class);
		TextView number = (TextView) fart.findViewById(R.id.number);
		assertEquals("2", number.getText().toString());
		// Nothing has been played while the countdown is still running.
		assertNull(ToolsSupport.sound(R.raw.f14));
		// Waits for each tick in turn: 2, then 1, then 0 together with the sound.
		TestSupport.waitFor(() -> "1".equals(number.getText().toString()));
		TestSupport.waitFor(() -> ToolsSupport.playing(R.raw.f14));
		assertEquals("0", number.getText().toString());

		assertEquals(View.VISIBLE, fart.findViewById(R.id.rl_adLayout).getVisibility());
		View ad = fart.findViewById(R.id.ll_ad);
		assertNotNull(ad.getBackground());
		ad.performClick();
		// Tapping the banner starts an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(fart).getNextStartedActivity().getAction());

		// Menu item id 1 opens the fart settings screen.
		shadowOf(fart).clickMenuItem(1);
		assertEquals(FartSettingsActivity.class.getName(),
				shadowOf(fart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stopEndsCountdownAndResumeStartsAgainFromStoredSeconds() throws Exception {
		ToolsSupport.installSounds(1000);
		// Only the sound is stored; the seconds are left unset, and the countdown is then expected
		// to start at 9.
		new PreferencesManager(RuntimeEnvironment.getApplication()).saveFartValue(2);
		ActivityController<FartActivity> controller = Robolectric.buildActivity(FartActivity.class).setup();
		TextView number = (TextView) controller.get().findViewById(R.id.number);
		assertEquals("9", number.getText().toString());
		controller.pause().stop();
		// The countdown runs in real time, so the test sleeps 2300 ms and then drains the main
		// looper. Only the tick already under way when the activity stopped gets through, which
		// leaves 8 on screen.
		Thread.sleep(2300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("8", number.getText().toString()); // the tick under way was the last
		assertNull(ToolsSupport.sound(R.raw.f11));
		// Zero seconds is stored before restarting, so the resumed activity reads 0 and plays
		// sound value 2 (R.raw.f11) at once.
		new PreferencesManager(controller.get()).saveFartSecond(0);
		controller.restart().resume();
		assertEquals("0", number.getText().toString());
		assertTrue(ToolsSupport.playing(R.raw.f11));
	}

	@Test
	public void bannerFollowsStoredAdSettingsAndTypeThreeAlternates() {
		PreferencesManager preferences = new PreferencesManager(RuntimeEnvironment.getApplication());
		// Ad show 0 hides the banner whatever the banner type.
		preferences.saveAdShow(0);
		assertEquals(View.GONE, banner());
		preferences.saveAdShow(1);
		// Type 3 switches the last banner service on each new activity, between 2 and 1, and only
		// service 1 makes the banner visible here.
		preferences.saveBannerAdType(3);
		assertEquals(View.GONE, banner()); // the other service's turn: it shows nothing here
		assertEquals(2, preferences.getLastBannerAd());
		assertEquals(View.VISIBLE, banner());
		assertEquals(1, preferences.getLastBannerAd());
	}

	/**
	 * A new activity is built on each call, so each call makes one more banner choice and stores
	 * it as the last banner ad.
	 */
	private static int banner() {
		FartActivity fart = Robolectric.buildActivity(FartActivity.class).setup().get();
		return fart.findViewById(R.id.rl_adLayout).getVisibility();
	}
}
