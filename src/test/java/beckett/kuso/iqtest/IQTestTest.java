/*
 * Walks the IQ test flow from the home launcher through three timed questions to the result
 * picture, then checks the picture screen and the countdown on their own. The answer and
 * answerWhenTimeIsUp helpers chain each question screen into the next, because an answer only
 * moves on once the countdown has reached zero. The shared state checked is the music stream
 * volume. It is set before the flow, raised while the picture is shown, and must come back once
 * that screen stops.
 */
package beckett.kuso.iqtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static beckett.kuso.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import beckett.kuso.MainActivity;
import beckett.kuso.R;
import beckett.kuso.TestSupport;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.tools.ToolsSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class IQTestTest {

	@Test
	public void threeTimedQuestionsLeadToDefaultPictureWithSoundAtEightyPercent() {
		ToolsSupport.installSounds(1000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// The picture screen must put back 5 when it stops, as checked near the end.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		main.findViewById(R.id.launcher_iqtest).performClick();
		IQTestActivity question1 = TestSupport.follow(main, IQTestActivity.class);
		TextView title = (TextView) question1.findViewById(R.id.iq_title);
		// The title is the question text, then four spaces and the position out of five; the red
		// span covers just the last three characters, here "1/5".
		String text = question1.getString(R.string.iq_text_question1) + "    1/5";
		assertEquals(text, title.getText().toString());
		Spanned spanned = (Spanned) title.getText();
		ForegroundColorSpan[] red = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(Color.RED, red[0].getForegroundColor());
		assertEquals(text.length() - 3, spanned.getSpanStart(red[0]));
		ListView list = (ListView) question1.findViewById(R.id.listview);
		String[] answers = question1.getResources().getStringArray(R.array.answer_1);
		// The list shows one row per entry of the answer array, and row 1 shows the second entry
		// in its text view.
		assertEquals(answers.length, list.getAdapter().getCount());
		assertEquals(answers[1], ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.iq_test_text)).getText().toString());
		// Each question starts its own countdown: 4 here, 5 for the second and 9 for the third.
		assertEquals("4", text(question1, R.id.iq_sconed));

		// An answer given before the countdown ends starts nothing, so the first question stays
		// current.
		answer(question1);
		assertNull(shadowOf(question1).getNextStartedActivity());
		IQTestActivity question2 = answerWhenTimeIsUp(question1);
		// Moving on also finishes the previous question.
		assertTrue(question1.isFinishing());
		assertTrue(text(question2, R.id.iq_title).endsWith("2/5"));
		assertEquals("5", text(question2, R.id.iq_sconed));
		final IQTestActivity question3 = answerWhenTimeIsUp(question2);
		assertTrue(text(question3, R.id.iq_title).endsWith("3/5"));
		assertEquals("9", text(question3, R.id.iq_sconed));

		// The third question is never answered. It starts the next screen by itself while its
		// counter reads 3, which is six of its nine ticks.
		TestSupport.waitFor(() -> shadowOf(question3).peekNextStartedActivity() != null);
		assertEquals("3", text(question3, R.id.iq_sconed));
		ActivityController<IQTestImageActivity> image = TestSupport.open(question3, IQTestImageActivity.class);
		// With no stored picture, the background comes from the p3 drawable.
		assertEquals(R.drawable.p3, shadowOf(image.get().findViewById(R.id.iq_image).getBackground()).getCreatedFromResId());
		assertTrue(ToolsSupport.playing(R.raw.ghost_sound));
		// Showing the picture sets music to 80 percent of the maximum with integer division, so a
		// maximum of 15 gives 12.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 8 / 10,
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		image.pause().stop();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		image.destroy();
		// Destroying the screen releases the player, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, ToolsSupport.sound(R.raw.ghost_sound).getState());
	}

	@Test
	public void pauseAndResumeKeepOneTickASecond() throws Exception {
		ActivityController<IQTestActivity> question = Robolectric.buildActivity(IQTestActivity.class).setup();
		question.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		int left = Integer.parseInt(text(question.get(), R.id.iq_sconed));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(left - 1), text(question.get(), R.id.iq_sconed));
	}

	@Test
	public void imageScreenShowsStoredPictureAndLeavesVolumeWithSoundOff() {
		ToolsSupport.installSounds(1000);
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(context.getCacheDir(), "iq.png");
		PreferencesManager preferences = new PreferencesManager(context);
		preferences.saveIqTestImage(Uri.fromFile(file).toString());
		// With sound off the screen neither plays the ghost sound nor touches the volume, so 3 is
		// still there after the stop.
		preferences.saveIqTestSound(false);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

		ActivityController<IQTestImageActivity> image = Robolectric.buildActivity(IQTestImageActivity.class).setup();
		Bitmap shown = ((BitmapDrawable) image.get().findViewById(R.id.iq_image).getBackground()).getBitmap();
		assertEquals(file.getPath(), shadowOf(shown).getCreatedFromPath());
		assertFalse(ToolsSupport.playing(R.raw.ghost_sound));
		image.pause().stop();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private static void answer(IQTestActivity question) {
		ListView list = (ListView) question.findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	/**
	 * Waits until the counter shows 0, then answers and returns the question screen that the
	 * answer started.
	 */
	private static IQTestActivity answerWhenTimeIsUp(final IQTestActivity question) {
		TestSupport.waitFor(() -> "0".equals(text(question, R.id.iq_sconed)));
		answer(question);
		return TestSupport.follow(question, IQTestActivity.class);
	}
}
