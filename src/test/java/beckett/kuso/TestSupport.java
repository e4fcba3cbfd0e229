/*
 * Test helpers shared by the tests and StartApp. server starts one KusoServer per JVM, waitFor
 * lets the app's real threads finish while the main looper runs, follow and open turn the last
 * started intent into a running activity, tab switches home-screen tabs, and screenshot writes a
 * PNG. waitFor and tab both drain the main looper, since the app posts its results there.
 */
package beckett.kuso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import kusoserver.KusoServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared by the tests and the start: the server replacement, waiting for the app's threads, screenshots. */
public final class TestSupport {

	/**
	 * Created lazily by server() and kept for the rest of the JVM.
	 */
	private static KusoServer server;

	private TestSupport() {
	}

	/** The server replacement, started once per JVM; the app's settings point at it. */
	public static synchronized KusoServer server() {
		// The method is synchronized, so callers on several threads still get one server.
		if (server == null) {
			server = KusoServer.startForApp();
		}
		return server;
	}

	/** Runs the main looper until the condition holds (the app's requests run on real threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// A 15-second deadline, after which the wait fails with an AssertionError.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// Drains the main looper on every pass, so results the app's threads post there
				// run; the 20 ms sleep gives those threads time to work.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// A timeout or a failed assertion inside the condition is passed on as it is; other
			// exceptions from the condition are wrapped as unchecked.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// One more drain after the condition holds runs any work posted at the same moment.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given activity started last, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return open(from, cls).get();
	}

	/** As follow, handing back the controller for pause, resume and stop. */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent, so each started activity can be followed only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails on no start as well as on a start of another class, naming what was actually
		// started.
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " started, got " + intent);
		}
		// setup drives create, start and resume with the very intent the app built, extras
		// included.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Selects the home screen's tab as a tap on its indicator does, and returns the activity that the tab shows. */
	public static <T extends Activity> T tab(MainActivity main, int index, Class<T> cls) {
		// The main looper is drained after the click, so the tab change has finished before the
		// current activity is read.
		main.getTabWidget().getChildTabViewAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// cast throws ClassCastException if the tab shows an activity of another class.
		return cls.cast(main.getLocalActivityManager().getCurrentActivity());
	}

	/** Draws the activity's content into a PNG under target/screens. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View content = activity.findViewById(android.R.id.content);
		// Width and height are at least 1 because a bitmap cannot be created with a zero size, as
		// with content that has not been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()),
				Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		// The screens.dir system property overrides the default target/screens directory, which is
		// created if missing.
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		// An existing file of the same name is overwritten.
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
