/*
 * Shows the mirror_help layout under the common title bar, with a back button that finishes the
 * screen and the help string as the title.
 */
package beckett.kuso.mirror;

import android.os.Bundle;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;

/**
 * How the two mirror modes are used; opened from MirrorSettingActivity's help button.
 */
public class MirrorHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirror_help);
		backClick(this);
		setTitle(getString(R.string.help));
	}

}
