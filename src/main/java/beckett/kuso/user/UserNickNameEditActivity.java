/*
 * Edits the nickname. The field starts with the stored nickname, the clear row empties it, and the
 * title-bar save button sends user_id and nick_name to the server. Only when the reply's code is 1
 * is the new name written to PreferencesManager and the screen closed; UserDetailActivity then
 * reloads it in onResume.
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

/**
 * 修改昵称
 */
public class UserNickNameEditActivity extends BaseActivity implements View.OnClickListener {

	private PreferencesManager preferencesManager;
	
	private EditText userNickNameEdit;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_edit);
		initView();
		// Must follow initView, because it fills userNickNameEdit and creates preferencesManager,
		// which the save tap needs.
		initViewData();
		
		setTitle(getString(R.string.edit_nickname));
		backClick(this);
		setRightButtonVisalbe();
	}

	private void initView() {
 
		userNickNameEdit=(EditText)findViewById(R.id.user_nickname_edit);
		findViewById(R.id.common_top_right_button).setOnClickListener(this);
		findViewById(R.id.user_nickname_edit_delete_layout).setOnClickListener(this);
	}

	private void initViewData() {
		preferencesManager=new PreferencesManager(this);
		userNickNameEdit.setText(preferencesManager.getUserNickName());
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.common_top_right_button:// 保存
			
			final String nickName=userNickNameEdit.getText().toString();
			// A blank name ends the tap with no message; a non-blank name is sent and saved
			// untrimmed, so " ab " keeps its spaces.
			if(nickName==null||"".equals(nickName.trim())){
				return;
			}
			
			//start a async task
			HttpParameters parameters = new HttpParameters();
			parameters.put("user_id", preferencesManager.getUserId());
			parameters.put("nick_name", nickName);
 
			AsyncKusoRunner.requestAsyncWithDialog(
					HttpUrlConfig.getUpdateNickNameUrl(preferencesManager.getUserId(), nickName), null, parameters,
					this, new RequestListener() {

						@Override
						public void onError(Exception e) {
							ToastManager.showLongToast(UserNickNameEditActivity.this, getString(R.string.edit_failed));
						}

						@Override
						public void onComplete(String response) { 
							
							KusoJsonParser jsonParser=new KusoJsonParser(UserNickNameEditActivity.this);
							UserEntity entity=jsonParser.getUser(response);
							if(entity.code==1){
								ToastManager.showLongToast(UserNickNameEditActivity.this, getString(R.string.edit_success));
							    
								// nickName is final so this callback uses the value typed at tap
								// time, not whatever the field holds later.
								preferencesManager.saveUserNickName(nickName);
								finish();
							}else{
								// Any code other than 1 shows the same failure toast as a network
								// error and keeps the screen open.
								ToastManager.showLongToast(UserNickNameEditActivity.this, getString(R.string.edit_failed));
							}
						}
					});
			 
			 
			break; 
		case R.id.user_nickname_edit_delete_layout://清空
			// Only clears the field; nothing is saved until save is tapped.
			userNickNameEdit.setText("");
			break;
		default:
			break;

		}
	}
 

  
}
