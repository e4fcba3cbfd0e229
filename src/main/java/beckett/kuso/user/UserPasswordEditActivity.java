/*
 * Changes the password. The title-bar save button checks that both fields are filled and match,
 * then sends user_id and the new password through AsyncKusoRunner. A reply whose code is 1 shows
 * success and closes the screen; nothing is written to PreferencesManager here.
 */
package beckett.kuso.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.jsonparser.KusoJsonParser;
import beckett.kuso.net.AsyncKusoRunner;
import beckett.kuso.net.HttpParameters;
import beckett.kuso.net.HttpUrlConfig;
import beckett.kuso.net.RequestListener;
import beckett.kuso.system.ToastManager;

public class UserPasswordEditActivity extends BaseActivity implements View.OnClickListener {
 
	private PreferencesManager preferencesManager;
	
	private EditText userNickNameEdit,passwordEdit1,passwordEdit2;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_edit);
		initView();
		initViewData();
		
		setTitle(getString(R.string.change_password));
		backClick(this);
		setRightButtonVisalbe();
	}

	private void initView() {
 
		userNickNameEdit=(EditText)findViewById(R.id.user_nickname_edit);
		passwordEdit1=(EditText)findViewById(R.id.password_edit_p1);
		passwordEdit2=(EditText)findViewById(R.id.password_edit_p2);
		
		findViewById(R.id.common_top_right_button).setOnClickListener(this);
	}

	/**
	 * Only creates the preferences reader, which the save tap needs for the user id.
	 */
	private void initViewData() {
		preferencesManager=new PreferencesManager(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.common_top_right_button:// 保存 
			
			final String password1=passwordEdit1.getText().toString();
			final String password2=passwordEdit2.getText().toString();
			// Checks run in order and the first failure ends the tap: blank fields return
			// silently, then the length is checked, then equality.
			if(password1==null||"".equals(password1.trim())||password2==null||"".equals(password2.trim())){
				return;
			}
			// Length counts the raw text, spaces included; "abc" with "abc" gets the too-short
			// toast, while "abcd" with "abce" passes here and fails at the next check.
			if(password1.length()<4||password2.length()<4){
				ToastManager.showLongToast(UserPasswordEditActivity.this, getString(R.string.password_too_short));
				return;
			}
			
			if(!password1.equals(password2)){
				ToastManager.showLongToast(UserPasswordEditActivity.this, getString(R.string.password_not_same));
				return;
				
			}
			
			//start a async task
			HttpParameters parameters = new HttpParameters();
			// The user id comes from what login or registration stored in preferences.
			parameters.put("user_id", preferencesManager.getUserId());
			parameters.put("password", password1);
  
			AsyncKusoRunner.requestAsyncWithDialog(
					HttpUrlConfig.getUpdatePasswordUrl(preferencesManager.getUserId(), password1), null, parameters,
					this, new RequestListener() {

						@Override
						public void onError(Exception e) {
							ToastManager.showLongToast(UserPasswordEditActivity.this, getString(R.string.edit_failed));
						}

						@Override
						public void onComplete(String response) { 
							
							KusoJsonParser jsonParser=new KusoJsonParser(UserPasswordEditActivity.this);
							UserEntity entity=jsonParser.getUser(response);
							// The reply is read with getUser only for its code; any value other
							// than 1 counts as failure and the screen stays open.
							if(entity.code==1){
								ToastManager.showLongToast(UserPasswordEditActivity.this, getString(R.string.edit_success));
							    
								finish();
							}else{
								ToastManager.showLongToast(UserPasswordEditActivity.this, getString(R.string.edit_failed));
							}
						}
					});
			 
			 
			break;  
		default:
			break;

		}
	}
 

  
}
