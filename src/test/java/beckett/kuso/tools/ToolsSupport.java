package beckett.kuso.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared by the tool tests: the audio device, and TestSupport.follow with the screen's controller. */
public final class ToolsSupport {

	private static final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();

	private ToolsSupport() {
	}

	/** Robolectric's ShadowMediaPlayer plays every raw sound for the given time of the main looper's clock. */
	public static void installSounds(int durationMillis) {
		players.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The last player made for the raw sound, or null. */
	public static ShadowMediaPlayer sound(int rawId) {
		ShadowMediaPlayer found = null;
		for (MediaPlayer player : players) {
			ShadowMediaPlayer shadow = Shadow.extract(player);
			found = shadow.getSourceResId() == rawId ? shadow : found;
		}
		return found;
	}

	public static boolean playing(int rawId) {
		ShadowMediaPlayer shadow = sound(rawId);
		return shadow != null && shadow.getState() == ShadowMediaPlayer.State.STARTED;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " started, got " + intent);
		}
		return Robolectric.buildActivity(cls, intent).setup();
	}
}
