/*
 * Sends a password-reset request for the typed email and, on success, disables the submit button
 * for a 60-second countdown. sendEmail checks the input, posts it through AsyncKusoRunner and,
 * when parseCommonCode gives 1, shows the result text and calls start. start posts one message to
 * handler, which redraws the button from mNumber, and then schedules a one-shot Timer whose task
 * lowers mNumber and calls start again. mStop ends that chain; onStop sets it, and so does the
 * handler when the count reaches zero.
 */
package beckett.kuso.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.jsonparser.KusoJsonParser;
import beckett.kuso.net.AsyncKusoRunner;
import beckett.kuso.net.HttpParameters;
import beckett.kuso.net.HttpUrlConfig;
import beckett.kuso.net.RequestListener;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.ToastManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码界面
 */
public class UserForgetPswActivity extends BaseActivity implements View.OnClickListener {

	private EditText emaiEditText;
	private TextView resultView;
	private Button button;
	private LinearLayout layout1;
	private LinearLayout layout2;

	private TextView emailErrorView;
	private KusoJsonParser jsonParser;
	/**
	 * Holds the seconds left and is lowered by one per tick, so the button reads 60, 59 … 1 and is
	 * enabled again at 0.
	 */
	private int mNumber = 60;// 记录倒计时时间
	private boolean mStop;// 判断60秒倒计时是否结束
	/**
	 * A new daemon Timer is made on every tick, and each task cancels its own timer before the
	 * next is made, so only one is ever pending.
	 */
	private Timer timer;// 倒计时的下一秒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_password_find);
		setTitle("忘记密码");
		backClick(this);
		initView();

	}

	private void initView() { 
		layout1=(LinearLayout)findViewById(R.id.layout1);
		emaiEditText = (EditText) findViewById(R.id.password_find_email);
		resultView = (TextView) findViewById(R.id.password_find_result);
		button = (Button) findViewById(R.id.password_find_submit);
		button.setOnClickListener(this);

	 
		jsonParser = new KusoJsonParser(this);
 
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.password_find_submit:// 重新发送
			sendEmail();
			break;

		default:
			break;

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mStop = true;
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A countdown that onStop cut short goes on from where it stood.
		if (mStop && !button.isClickable()) {
			mStop = false;
			start();
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// At zero the chain is stopped and the button is enabled again; any other value keeps
			// the button disabled with the count in its label.
			if (mNumber == 0) {
				mStop = true;
				button.setText("重新发送");
				button.setClickable(true);
				button.setBackgroundResource(R.drawable.common_button_bg);
			} else {

				button.setText("重新发送 " + mNumber);
				button.setClickable(false);
				button.setBackgroundResource(R.drawable.common_button_pressed);
			}
		}
	};

	/**
	 * 发送邮件到用户邮箱
	 */
	private void sendEmail() {
		resultView.setVisibility(View.GONE); 

		String email = emaiEditText.getText().toString();
		// Blank input and a bad email format are rejected with a toast before any request is made.
		if (email != null && !"".equals(email.trim())) {

			if (SystemUtils.isEmail(email)) {
				HttpParameters parameters = new HttpParameters();
				parameters.put("email", email);

				new AsyncKusoRunner()
						.requestAsyncWithDialog(
								HttpUrlConfig.getPwdForgetUrl(), null,
								parameters, UserForgetPswActivity.this,
								new RequestListener() {
									@Override
									public void onError(Exception e) {
										ToastManager.showShortToast(UserForgetPswActivity.this, "发送错误");
									}

									@Override
									public void onComplete(String response) {

										int result = jsonParser
												.parseCommonCode(response);
										// Any code other than 1 is reported as an unregistered
										// email.
										if (result == 1) {
											// 邮件发送成功
											resultView
													.setVisibility(View.VISIBLE);
											// Reset before start, so each successful send begins a
											// full 60-second count.
											mNumber = 60;
											mStop = false;
											start();// 开启60秒倒计时
										} else {
											
										ToastManager.showShortToast(UserForgetPswActivity.this, "邮箱未注册");
										}
									}
								});
			} else {
				ToastManager.showShortToast(UserForgetPswActivity.this, "邮箱格式不正确");
			}

		} else {
			ToastManager.showShortToast(UserForgetPswActivity.this, "邮箱不能为空");
		}

	}

	// 60秒倒计时
	private void start() {
		// Each call shows the current mNumber and then schedules the next call one second later on
		// the timer's thread; handler was created on the main thread, so it moves the button
		// redraw back there.
		if (!mStop) {
			Message message = new Message();
			handler.sendMessage(message);
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					mNumber--;
					start();
				}
			};
			timer = new Timer(true);
			timer.schedule(tt, 1000);
		}
	}
}
