/*
 * Shows a menu with no title bar and four settings entries, and opens the settings screen for
 * whichever entry is tapped through SystemUtils.startActivity.
 */
package beckett.kuso.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import beckett.kuso.R;
import beckett.kuso.system.SystemUtils;

public class SettingSelectActivity extends Activity implements View.OnClickListener {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features that are
		// requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_select);
		findViewById(R.id.iq_test).setOnClickListener(this);
		findViewById(R.id.fart).setOnClickListener(this);
		findViewById(R.id.ghost_camera).setOnClickListener(this);
		findViewById(R.id.kuso_mirror).setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.common_top_title);
		titleTextView.setText(getString(R.string.settings));
	}
	
	@Override
	public void onClick(View v) {
		// Each entry id maps to exactly one settings screen, and clicks from any other view are
		// ignored.
		switch (v.getId()) {
		case R.id.iq_test:
			SystemUtils.startActivity(SettingSelectActivity.this, IQTestSettingActivity.class, null);
			break;
		case R.id.fart:
			SystemUtils.startActivity(SettingSelectActivity.this, FartSettingsActivity.class, null);
			break;
		case R.id.ghost_camera:
			SystemUtils.startActivity(SettingSelectActivity.this, CameraSettingsActivity.class, null);
			break;
		case R.id.kuso_mirror:
			SystemUtils.startActivity(SettingSelectActivity.this, MirrorSettingActivity.class, null);
			break;
		default:
			break;
		}
	}
}
