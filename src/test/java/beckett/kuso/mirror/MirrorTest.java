/*
 * Robolectric tests of the mirror screen. In mode 1 a touch starts a listening session, and a
 * recognized phrase shows the photo stored for the first slot whose phrase matches. In mode 2 a
 * touch arms the volume keys instead. The helpers store phrase and photo pairs through
 * ApplicationInit.dataHelper, then hand a recognizer result in JSON to the listener that
 * SpeechRecognizer.getRecognizer() holds. They read back which file the shown bitmap was decoded
 * from. Use counts and the use day are read and seeded through PreferencesManager, so each test
 * sets any stored state it relies on before building the activity.
 */
package beckett.kuso.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import beckett.kuso.ApplicationInit;
import beckett.kuso.MainActivity;
import beckett.kuso.R;
import beckett.kuso.TestSupport;
import beckett.kuso.database.PreferencesManager;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {

	@Test
	public void modeOneTouchListensAndSpokenPhraseShowsItsPhotoAndCountsUse() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Only slot 3's phrase, "最美", is among the words spoken below, so slot 3's photo is the
		// one expected; slot 2's "魔镜" is never said.
		store(2, "魔镜");
		store(3, "最美");
		main.findViewById(R.id.launcher_mirror).performClick();
		MirrorActivity mirror = TestSupport.follow(main, MirrorActivity.class);
		assertEquals(mirror.getString(R.string.mirror_start), ShadowToast.getTextOfLatestToast());
		ImageView photo = (ImageView) mirror.findViewById(R.id.mirror_photo);

		// Taken before the touch so that the use day written during the touch must be at or after
		// this instant.
		long before = System.currentTimeMillis();
		touch(mirror);
		PreferencesManager preferences = new PreferencesManager(mirror);
		// A touch alone counts one use, taking the count from 0 to 1.
		assertEquals(1, preferences.getMirrorUseTime());
		assertTrue(preferences.getMirrorUseDay() >= before);
		speak("谁", "最美", "呢");
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertEquals("/photos/3.png", shown(photo));
		assertEquals(mirror.getString(R.string.mirror_restart), ShadowToast.getTextOfLatestToast());
		// A match counts a second use on top of the touch, so the count goes from 1 to 2.
		assertEquals(2, preferences.getMirrorUseTime());

		// A touch while the photo is showing hides it again.
		touch(mirror);
		assertEquals(View.GONE, photo.getVisibility());
	}

	@Test
	public void firstStoredPhraseWinsBlankPhrasesNeverMatchAndCountRestartsEachDay() {
		store(4, "镜子");
		store(5, "魔镜");
		PreferencesManager preferences = new PreferencesManager(RuntimeEnvironment.getApplication());
		// Today's day with a count of 7 makes the counting continue: the touch gives 8 and the
		// match gives 9.
		preferences.saveMirrorUseDay(System.currentTimeMillis());
		preferences.saveMirrorUseTime(7);
		MirrorActivity mirror = Robolectric.buildActivity(MirrorActivity.class).setup().get();
		ImageView photo = (ImageView) mirror.findViewById(R.id.mirror_photo);
		touch(mirror);
		// "你好" equals no stored phrase, so the photo stays hidden and the session stays open for
		// the next result.
		speak("你好");
		assertEquals(View.GONE, photo.getVisibility());
		// "魔镜" is spoken first, yet slot 4's photo shows, so the match follows slot order, not the
		// order of the words.
		speak("魔镜", "镜子");
		assertEquals("/photos/4.png", shown(photo));
		assertEquals(9, preferences.getMirrorUseTime());

		// Moving the stored day back 24 hours makes the next touch start the count over at 1
		// instead of 10.
		preferences.saveMirrorUseDay(System.currentTimeMillis() - 24 * 3600 * 1000L);
		touch(mirror);
		assertEquals(1, preferences.getMirrorUseTime());
	}

	@Test
	public void withoutNetworkTouchOffersOnlyQuitting() {
		Context context = RuntimeEnvironment.getApplication();
		// With no active network the touch must stop before any listening session begins.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MirrorActivity mirror = Robolectric.buildActivity(MirrorActivity.class).setup().get();
		touch(mirror);
		// No listener on the recognizer means no listening session was started.
		assertNull(SpeechRecognizer.getRecognizer().getListener());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mirror.getString(R.string.need_network), shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// The positive button is hidden, so quitting is the only way out of a dialog that can't be
		// cancelled.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(mirror.getString(R.string.menu_quit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog passes the click on through the main looper, so the looper must be idled
		// before the activity is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mirror.isFinishing());
	}

	@Test
	public void modeTwoVolumeKeysShowFifthAndFourthPhotosAndPauseRestoresRinger() {
		// Blank phrases still let slots 4 and 5 be shown here, because mode 2 uses no speech.
		store(4, "");
		store(5, "");
		Context context = RuntimeEnvironment.getApplication();
		// The mode is stored before the activity is built, so the screen starts in mode 2.
		new PreferencesManager(context).saveMirrorMode(2);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Starting from normal lets the test see the ringer silenced while a photo shows and then
		// restored on pause.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		ActivityController<MirrorActivity> controller = Robolectric.buildActivity(MirrorActivity.class).setup();
		MirrorActivity mirror = controller.get();
		ImageView photo = (ImageView) mirror.findViewById(R.id.mirror_photo);

		touch(mirror);
		assertNull(SpeechRecognizer.getRecognizer().getListener());
		// Volume down shows slot 5 and volume up shows slot 4; both keys are consumed, so
		// dispatchKeyEvent returns true.
		assertTrue(mirror.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertEquals("/photos/5.png", shown(photo));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertTrue(mirror.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals("/photos/4.png", shown(photo));
		// Pausing brings the ringer back to the normal mode it had before the photo was shown.
		controller.pause();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	/** A phrase and its photo, as the mirror settings store them. */
	private static void store(int id, String phrase) {
		ApplicationInit.dataHelper.updateSpeechById(id, phrase);
		// The path "/photos/<id>.png" is what shown() later reads back, so a slot can be
		// identified by its number.
		ApplicationInit.dataHelper.updateUriById(id, "/photos/" + id + ".png");
	}

	private static void touch(MirrorActivity mirror) {
		// A single ACTION_DOWN at (50, 50) is enough for a touch; no ACTION_UP is sent.
		mirror.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
	}

	/** Hands the listening session a result in the recognizer's JSON, one segment per word. */
	private static void speak(String... words) {
		// For example, speak("魔镜", "镜子") builds {"ws":[{"cw":[{"w":"魔镜"}]},{"cw":[{"w":"镜子"}]}]}.
		// Words are not escaped, so they must hold no quotes or backslashes.
		StringBuilder json = new StringBuilder("{\"ws\":[");
		for (int i = 0; i < words.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"cw\":[{\"w\":\"").append(words[i]).append("\"}]}");
		}
		// A touch must have started a session first; otherwise getListener() returns null and this
		// call throws. The true flag marks the result as the last one.
		SpeechRecognizer.getRecognizer().getListener().onResult(new RecognizerResult(json.append("]}").toString()), true);
	}

	private static String shown(ImageView photo) {
		// The photo is set as the view's background, and the shadow of its bitmap records the path
		// the bitmap was decoded from.
		return shadowOf(((BitmapDrawable) photo.getBackground()).getBitmap()).getCreatedFromPath();
	}
}
