/*
 * Shows the signed-in user's nickname from PreferencesManager and routes taps: the nickname row
 * opens UserNickNameEditActivity, the password row opens UserPasswordEditActivity, and the quit
 * row opens a confirm dialog. Views are looked up once in onCreate, but the nickname, title and
 * back button are set in onResume, so a name changed on the edit screen appears as soon as the
 * user comes back. Quitting overwrites the saved user id with -1 and closes this screen.
 */
package beckett.kuso.user;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.system.SystemUtils;

/**
 * 个人中心详细页面
 */
public class UserDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout nickNameLayout;
	private TextView nickNameView;

	private TextView changePasswordView;
	/**
	 * Created anew in every onResume, so it is always set before the quit dialog can be opened.
	 */
	private PreferencesManager preferencesManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail); 
		initView(); 
	}

	private void initView() {
		nickNameLayout=(RelativeLayout)findViewById(R.id.user_detail_nickName_layout);
		nickNameView=(TextView)findViewById(R.id.user_detail_nickname);
		changePasswordView=(TextView)findViewById(R.id.user_detail_change_password);
		
		
		nickNameLayout.setOnClickListener(this);
		changePasswordView.setOnClickListener(this);
		findViewById(R.id.user_detail_quit).setOnClickListener(this);
 
	}

	/**
	 * Uses the stored nickname both as the row text and as the screen title.
	 */
	private void initViewData() {
		preferencesManager=new PreferencesManager(this);
		
		String nickName=preferencesManager.getUserNickName();
		nickNameView.setText(nickName);
		
		setTitle(nickName);
		backClick(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initViewData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_detail_nickName_layout: // 昵称点击事件
			SystemUtils.startActivity(UserDetailActivity.this,
					UserNickNameEditActivity.class, null);
			break;
		case R.id.user_detail_change_password:// 修改密码
			SystemUtils.startActivity(UserDetailActivity.this,
					UserPasswordEditActivity.class, null);
			break;

		case R.id.user_detail_quit:// 退出
			// The dialog is built fresh on each tap from activity_dialog: text1 holds the
			// question, and text2 and text3 act as the cancel and confirm buttons.
			final View v = LayoutInflater.from(UserDetailActivity.this)
					.inflate(R.layout.activity_dialog, null);
			final Dialog dialog = new Dialog(UserDetailActivity.this, R.style.dialog);

			TextView dialogText1 = (TextView) v.findViewById(R.id.dialog_text1);
			dialogText1.setText("确定要退出吗？");
			TextView dialogText2 = (TextView) v.findViewById(R.id.dialog_text2);
			dialogText2.setText("取消");
			dialogText2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			TextView dialogText3 = (TextView) v.findViewById(R.id.dialog_text3);
			dialogText3.setText("确定");
			dialogText3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Dismisses the dialog first, then replaces the id that login or registration
					// saved with -1, and closes this screen.
					dialog.dismiss();
					preferencesManager.saveUserId(-1);
					finish();
				}
			});

			dialog.setContentView(v);

			// A tap outside the dialog closes it like cancel and leaves the stored id unchanged.
			dialog.setCanceledOnTouchOutside(true);
			// 获取对话框当前的参数值
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
			dialog.show();// 显示对话框

			break;
		default:
			break;

		}
	}

}
