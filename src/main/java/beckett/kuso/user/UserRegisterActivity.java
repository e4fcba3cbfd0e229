/*
 * Creates an account from an email and a password and, on success, stores the returned user id and
 * nickname in PreferencesManager, the same two values login saves, then closes. The submit tap
 * validates the input locally before sending, and the reply's code then picks the toast text.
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
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.ToastManager;

public class UserRegisterActivity extends BaseActivity  implements View.OnClickListener{
 
	private KusoJsonParser jsonParser;
	
	private EditText emailEdit,passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitle(getString(R.string.register));
		backClick(this);
		// Made once here and reused by every reply callback.
		jsonParser=new KusoJsonParser(this);
		
		initView();
		
	}
	
	private void initView(){ 
		findViewById(R.id.register_submit).setOnClickListener(this);
		
		emailEdit=(EditText)findViewById(R.id.register_email);
		passwordEdit=(EditText)findViewById(R.id.register_password);
 
	}
 
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_submit://注册
			 
			
			String email=emailEdit.getText().toString();
			String passWord=passwordEdit.getText().toString();
			// Blank input ends the tap silently; a bad email or a password under four characters
			// gets a toast, so "abc" is too short while "abcd" passes.
			if(email!=null&&!"".equals(email.trim())&&passWord!=null&&!"".equals(passWord.trim())){
				
				if(!SystemUtils.isEmail(email)){
					ToastManager.showShortToast(UserRegisterActivity.this, getString(R.string.is_not_email));
					return;
				}
				
				//密码长度
				if(passWord.length()<4){
					ToastManager.showLongToast(UserRegisterActivity.this, getString(R.string.password_short));
					return;
				}
				
				
				//start a async task
				HttpParameters parameters = new HttpParameters();
				parameters.put("email", email);
				parameters.put("password", passWord);
  
				AsyncKusoRunner.requestAsyncWithDialog(
						HttpUrlConfig.getRegisterUrl(email, passWord), null, parameters,
						this, new RequestListener() {

							@Override
							public void onError(Exception e) {
								ToastManager.showLongToast(UserRegisterActivity.this, getString(R.string.registration_failed));
							}

							@Override
							public void onComplete(String response) { 
							 
								// Starts as the server's msg, so a code other than 0, 1 or -1
								// shows that message as it is; the three known codes replace it
								// with local text.
								String messageString=null; 
								
								UserEntity entity=jsonParser.getUser(response);
								messageString=entity.msg;
								int code=entity.code;
								
								if(code==0){//注册失败
									messageString=getString(R.string.registration_failed);
								}else if(code==1){//注册成功
									int userId=entity.userId;
									String nickName=entity.nickName;
									
									PreferencesManager preferencesManager=new PreferencesManager(UserRegisterActivity.this);
									preferencesManager.saveUserId(userId);
									preferencesManager.saveUserNickName(nickName);
									// finish only marks the screen to close; the callback goes on,
									// and the success toast below is still shown.
									finish();
									
									messageString=getString(R.string.registration_success);
								}else if(code==-1){ //邮箱已存在
									messageString=getString(R.string.mailbox_exists);
								}
								
								ToastManager.showLongToast(UserRegisterActivity.this, messageString); 
							}
						});
				
			}
			
			break;

		default:
			break;
		}
		
	} 
}
