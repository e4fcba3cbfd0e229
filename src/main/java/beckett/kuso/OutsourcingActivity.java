/*
 * Shows a static content page, sets its title and hooks backClick to this activity.
 */
package beckett.kuso;

import android.os.Bundle;

public class OutsourcingActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outsourcing);
		setTitle("外包服务");
		backClick(this);
		
	}

}
