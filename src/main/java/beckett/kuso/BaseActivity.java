/*
 * Gives screens that include the common title bar helpers for that bar: set the title, show a back
 * button that finishes a given activity, and show or bind the right-hand button. It also offers a
 * press-twice-to-quit check for the back key.
 */
package beckett.kuso;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import beckett.kuso.system.ToastManager;

/**
 * 带公共标题栏(common_top_title_layout)的界面基类
 */
public class BaseActivity extends Activity {

	/**
	 * Static, so the first press is remembered across every screen. 0 means no press is waiting.
	 */
	private static long exitTime;

	public void setTitle(String title) {
		((TextView) findViewById(R.id.common_top_title)).setText(title);
	}

	public void backClick(final Activity activity) {
		View back = findViewById(R.id.common_top_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void setRightButtonVisalbe() {
		findViewById(R.id.common_top_right_button).setVisibility(View.VISIBLE);
	}

	public void bindRightButton(String text, View.OnClickListener listener) {
		Button button = (Button) findViewById(R.id.common_top_right_button);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(listener);
	}

	/**
	 * 两秒内连按两次返回键退出；标签页里的界面由所在的主界面退出
	 */
	public void exitBy2Click() {
		long now = System.currentTimeMillis();
		// Example: presses at 1000 ms and 2500 ms quit. Presses at 1000 ms and 3500 ms only show
		// the toast again.
		if (now - exitTime > 2000) {
			exitTime = now;
			ToastManager.showShortToast(this, getString(R.string.repress_quit));
		} else {
			// Reset so that the next press starts a new two-second window.
			exitTime = 0;
			(isChild() ? getParent() : this).finishAffinity();
		}
	}
}
