/*
 * An activity that only inflates the camera settings dialog layout; it holds no state and
 * registers no listeners.
 */
package beckett.kuso.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import beckett.kuso.R;

@SuppressLint("NewApi")
public class CameraInitDialog extends Activity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_settings_dialog);
	}


}
