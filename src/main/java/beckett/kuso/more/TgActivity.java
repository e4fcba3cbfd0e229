/*
 * Shows more_tg under the common title bar, with a fixed title and a back button that finishes the
 * screen.
 */
package beckett.kuso.more;

import android.os.Bundle;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;

/**
 * 推广合作：shows the address to write to (tg_email).
 */
public class TgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_tg);
		backClick(this);
		setTitle("推广合作");
	}

}
