/*
 * Launches the app the way the launcher would, through the package's launch intent, against the
 * KusoServer from TestSupport. It shows the loading screen, waits on the app's threads until that
 * screen starts another activity, then follows the start to MainActivity and shows it. Each shown
 * screen is printed with the path of a PNG of its content.
 */
package beckett.kuso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app as the launcher would, in Robolectric, against the server
 * replacement; prints each screen it reaches and saves a PNG of it under target/screens.
 * Not part of the test run: `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Calling server() here starts the KusoServer before the app sends any request.
		System.out.println("server replacement at " + TestSupport.server().url());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("beckett.kuso");
		final Activity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		show(loading);
		// peek leaves the intent queued, so follow can still take it next.
		TestSupport.waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		show(TestSupport.follow(loading, MainActivity.class));
	}

	private static void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		TextView number = (TextView) activity.findViewById(R.id.loading_number);
		if (number != null) {
			// The loading screen's countdown number is added to the name, so files taken at
			// different counts get different names.
			name += "-" + number.getText();
		}
		System.out.println("screen: " + name + " -> " + TestSupport.screenshot(activity, name));
	}
}
