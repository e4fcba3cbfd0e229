/*
 * An activity that only runs the base creation step and shows no content of its own.
 */
package beckett.kuso.more;

import android.app.Activity;
import android.os.Bundle;

public class AppRecommendActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
