/*
 * Shows a fixed promotional layout under a set title, with the back control wired through the base
 * class's backClick.
 */
package beckett.kuso.box;

import android.os.Bundle;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;

public class BoxIosCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ios_recommend);
		backClick(this);
		setTitle("Iphone版推广");

	}
}
