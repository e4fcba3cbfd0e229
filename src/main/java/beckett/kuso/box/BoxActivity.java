/*
 * Shows a screen of three tappable images under a fixed title. One opens BoxIosCodeActivity
 * through WindowUtil.start with no extra data, and the other two each pass a fixed web address to
 * SystemUtils.startBrowser. The lifecycle overrides add only console logging on resume and pause.
 */
package beckett.kuso.box;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.WindowUtil;

@SuppressLint("NewApi")
public class BoxActivity extends BaseActivity {

	private RelativeLayout rl_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_activity);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		((TextView) findViewById(R.id.common_top_title)).setText("游戏");

		// Each listener is an anonymous class, so it uses BoxActivity.this, because a bare this
		// there would name the listener rather than the activity.
		findViewById(R.id.iv_kuso_ios).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WindowUtil.start(BoxActivity.this,
								BoxIosCodeActivity.class, null);
					}
				});
		findViewById(R.id.iv_2048).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtils
						.startBrowser(
								BoxActivity.this,
								"http://a.app.qq.com/o/simple.jsp?pkgname=cn.lhw.game2048");
			}
		});

		findViewById(R.id.iv_wxdk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtils.startBrowser(
						BoxActivity.this,
						"http://203.0.113.10:8080/zhbServlet/app_down.jsp");
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Printed on each return to the foreground; together with the onPause line it traces
		// visibility changes in the log.
		System.out.println("onResume----------------------");
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause----------------------");
	}

}
