/*
 * Starts an activity by delegating to SystemUtils.startActivity with the same arguments.
 */
package beckett.kuso.system;

import android.app.Activity;
import android.os.Bundle;

public class WindowUtil {

	public static void start(Activity activity, Class<?> cls, Bundle bundle) {
		SystemUtils.startActivity(activity, cls, bundle);
	}
}
