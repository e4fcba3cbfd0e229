/*
 * Logs a user in with email and password and, on success, stores the returned user id and nickname
 * in PreferencesManager before closing. The submit tap only sends a request when both fields are
 * non-blank; the reply is parsed into a UserEntity, and its code picks failure or success. The
 * title-bar button leads to UserRegisterActivity, which stores the same two values, and the
 * forgot-password link opens UserForgetPswActivity.
 */
package beckett.kuso.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.jsonparser.KusoJsonParser;
import beckett.kuso.net.AsyncKusoRunner;
import beckett.kuso.net.HttpParameters;
import beckett.kuso.net.HttpUrlConfig;
import beckett.kuso.net.RequestListener;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.ToastManager;

/**
 * 登录页面
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

	private AsyncKusoRunner asyncRunner;
	private KusoJsonParser jsonParser;

	private EditText emailEditText;
	private EditText pwdEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(getString(R.string.login));
		backClick(this);
		asyncRunner = new AsyncKusoRunner();
		jsonParser = new KusoJsonParser(this);

		initView();

	}

	private void initView() {
		findViewById(R.id.login_submit).setOnClickListener(this);
		findViewById(R.id.login_forgetpwd).setOnClickListener(this);

		Button rightButton = (Button) findViewById(R.id.common_top_right_button);
		rightButton.setText(getString(R.string.register));
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);

		emailEditText = (EditText) findViewById(R.id.login_email);
		pwdEditText = (EditText) findViewById(R.id.login_password);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.login_submit: // 登录
			String email = emailEditText.getText().toString();
			String passWord = pwdEditText.getText().toString();
			// Blank email or password ends the tap silently, with no toast and no request.
			if (email != null && !"".equals(email.trim()) && passWord != null
					&& !"".equals(passWord.trim())) {

				// start a async task
				HttpParameters parameters = new HttpParameters();
				parameters.put("email", email);
				parameters.put("password", passWord);

				AsyncKusoRunner.requestAsyncWithDialog(
						HttpUrlConfig.getLoginUrl(email, passWord), null,
						parameters, this, new RequestListener() {

							@Override
							public void onError(Exception e) {
								ToastManager.showLongToast(
										UserLoginActivity.this,
										getString(R.string.login_error));
							}

							@Override
							public void onComplete(String response) {
								UserEntity entity = jsonParser.getUser(response);
								// A null entity, or a code other than 0 or 1, leaves the screen as
								// it is with no message.
								if (entity != null) {
									if (entity.code == 0) {
										ToastManager
												.showLongToast(
														UserLoginActivity.this,
														getString(R.string.login_failed));
									} else if (entity.code == 1) {
										// The id and nickname saved here are what
										// UserDetailActivity and the edit screens read back.
										PreferencesManager preferencesManager = new PreferencesManager(
												UserLoginActivity.this);
										preferencesManager
												.saveUserId(entity.userId);
										preferencesManager
												.saveUserNickName(entity.nickName);

										ToastManager.showLongToast(
												UserLoginActivity.this,
												getString(R.string.login_success));
										// Closes only on code 1; the failure branch keeps the
										// typed values for another try.
										finish();
									}
								}
							}
						});

			}
			break;
		case R.id.login_forgetpwd: // 忘记密码
			SystemUtils.startActivity(UserLoginActivity.this,
					UserForgetPswActivity.class, null);
			break;

		case R.id.common_top_right_button: // 注册
			SystemUtils.startActivity(UserLoginActivity.this,
					UserRegisterActivity.class, null);
			// Login is finished right after starting registration, so it does not stay beneath it
			// in the back stack.
			finish();
			break;

		default:
			break;

		}
	}
	 
}
