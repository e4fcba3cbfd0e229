/*
 * Shows more_feedback under the common title bar, with a back button that closes the screen and a
 * fixed title.
 */
package beckett.kuso.more;

import android.os.Bundle;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;

/**
 * 意见反馈：shows the address to write to (feedback_email).
 */
public class FeedBackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);
		backClick(this);
		setTitle("意见反馈");
	}

}
