package beckett.kuso.tools;

import android.media.MediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared by the tool tests: the audio device. */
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
}
