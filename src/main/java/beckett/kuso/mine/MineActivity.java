/*
 * Settings hub screen. It loads three on/off preferences and an image-quality choice from
 * PreferencesManager into check boxes and a label, then routes every tapped row through one
 * onClick switch. Each toggle row flips a cached boolean, sets it on the check box and saves it at
 * once, so the field, the box and the stored value stay in step. The user id is re-read on every
 * onResume; it sets the user label and decides whether the user and collection rows open their
 * target screen or ask for login. Two small centered dialogs handle the quality choice and the
 * login prompt, and Back goes to exitBy2Click.
 */
package beckett.kuso.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beckett.kuso.ApplicationInit;
import beckett.kuso.BaseActivity;
import beckett.kuso.OutsourcingActivity;
import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.image.ImageCollectListActivity;
import beckett.kuso.image.ImageUploadActivity;
import beckett.kuso.more.CameraSettingsActivity;
import beckett.kuso.more.FartSettingsActivity;
import beckett.kuso.more.FeedBackActivity;
import beckett.kuso.more.IQTestSettingActivity;
import beckett.kuso.more.MirrorSettingActivity;
import beckett.kuso.more.TgActivity;
import beckett.kuso.more.WeixinPaySettingActivity;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.user.UserDetailActivity;
import beckett.kuso.user.UserLoginActivity;

public class MineActivity extends BaseActivity implements OnClickListener {

	private CheckBox pushCBox;
	private CheckBox videoNextBox;
	private CheckBox imageAutoPlayBox;
	/**
	 * Cached copies of stored preferences. initView must load them before any click, because each
	 * toggle case in onClick flips the current value and writes it back.
	 */
	private boolean videoAutoNext;
	private boolean isPush;
	private boolean imageAutoPlay;
	private PreferencesManager preferencesManager;
	private TextView definitionView;
	private TextView userTextView;

	/**
	 * -1 means no user is logged in. It is set only in initViewData, so the click checks see the
	 * value from the latest onResume.
	 */
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		setTitle(getString(R.string.mine));
		// Must be created before initView, which reads every initial value through it.
		preferencesManager = new PreferencesManager(this);
		initView();
	}

	private void initView() {
		findViewById(R.id.iq_test).setOnClickListener(this);
		findViewById(R.id.fart).setOnClickListener(this);
		findViewById(R.id.ghost_camera).setOnClickListener(this);
		findViewById(R.id.kuso_mirror).setOnClickListener(this);
		findViewById(R.id.mine_activity_push_layout).setOnClickListener(this);
		findViewById(R.id.mine_upload_video).setOnClickListener(this);
		// 视频自动连播
		findViewById(R.id.mine_video_next_layout)
				.setOnClickListener(this);
		// 图片自动播放
		findViewById(R.id.mine_image_auto_play_layout).setOnClickListener(this);
		// 图片画质
		findViewById(R.id.mine_video_definition).setOnClickListener(this);
		// 支付设置
		findViewById(R.id.pay_setting).setOnClickListener(this);
		// 消息推送
		pushCBox = (CheckBox) findViewById(R.id.mine_activity_push_cbox);
		// 视频自动连播
		videoNextBox = (CheckBox) findViewById(R.id.mine_video_next_cbox);
		// 图片自动播放
		imageAutoPlayBox = (CheckBox) findViewById(R.id.mine_image_auto_play_cbox);
		// 图片画质
		definitionView = (TextView) findViewById(R.id.mine_video_definition_value);

		// The boxes show the stored state when the screen opens; later changes go through onClick,
		// not through the check boxes' own listeners.
		isPush = preferencesManager.getIsPush();
		videoAutoNext = preferencesManager.getVideoAutoNext();
		pushCBox.setChecked(isPush);
		videoNextBox.setChecked(videoAutoNext);

		imageAutoPlay = preferencesManager.getImageAutoPlay();
		imageAutoPlayBox.setChecked(imageAutoPlay);

		findViewById(R.id.more_pf).setOnClickListener(this);
		findViewById(R.id.more_share).setOnClickListener(this);
		findViewById(R.id.more_tg).setOnClickListener(this);
		findViewById(R.id.more_feedback).setOnClickListener(this);
		findViewById(R.id.mine_collection_video).setOnClickListener(this);
		findViewById(R.id.more_outsourcing).setOnClickListener(this);
		userTextView = (TextView) findViewById(R.id.mine_user);
		userTextView.setOnClickListener(this);

		// Stored code 1 shows 高清 and 2 shows 流畅; any other value leaves the label with its layout
		// text.
		int definition = preferencesManager.getImageDefinition();

		// 1 = 高清, 2 = 流畅
		if (definition == 1) {
			definitionView.setText("高清");
		} else if (definition == 2) {
			definitionView.setText("流畅");
		}

	}

	/**
	 * A stored nickname is shown only when a user id is present (not -1); otherwise the
	 * not-logged-in string is shown.
	 */
	private void initViewData() {
		userId = preferencesManager.getUserId();
		if (userId != -1) {
			String nickName = preferencesManager.getUserNickName();
			userTextView.setText(nickName);
		} else {
			userTextView.setText(getString(R.string.not_logged));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so a login or logout done in another screen is
		// reflected here and in userId before the next click.
		initViewData();
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.mine_user:
			// A logged-in user opens the detail screen and anyone else goes to login, both with no
			// extras.
			if (userId != -1) {
				SystemUtils.startActivity(this, UserDetailActivity.class, null);
			} else {
				SystemUtils.startActivity(this, UserLoginActivity.class, null);
			}
			break;
		case R.id.mine_collection_video:
			// The collection list needs a user, so without one the login prompt dialog is shown
			// instead.
			if (userId == -1) {
				logonDialog();
			} else {
				SystemUtils
						.startActivity(this, ImageCollectListActivity.class,
								null);
			}
			break;
		case R.id.mine_upload_video:
			SystemUtils.startActivity(this, ImageUploadActivity.class, null);
			break;
		case R.id.mine_video_next_layout:
			// Flips the value, then updates the box and storage together. For example, true
			// becomes false, the box is unchecked and false is saved.
			if (videoAutoNext) {
				videoAutoNext = false;
			} else {
				videoAutoNext = true;
			}
			videoNextBox.setChecked(videoAutoNext);
			preferencesManager.saveVideoAutoNext(videoAutoNext);
			break;
		case R.id.mine_image_auto_play_layout:
			if (imageAutoPlay) {
				imageAutoPlay = false;
			} else {
				imageAutoPlay = true;
			}
			imageAutoPlayBox.setChecked(imageAutoPlay);
			preferencesManager.saveImageAutoPlay(imageAutoPlay);
			break;
		case R.id.mine_activity_push_layout:
			if (isPush) {
				isPush = false;
			} else {
				isPush = true;
			}
			pushCBox.setChecked(isPush);
			preferencesManager.saveIsPush(isPush);
			break;
		case R.id.mine_video_definition:
			definitionDialog();
			break;
		case R.id.iq_test:
			SystemUtils.startActivity(this, IQTestSettingActivity.class, null);
			break;
		case R.id.fart:
			SystemUtils.startActivity(this, FartSettingsActivity.class, null);
			break;
		case R.id.ghost_camera:
			SystemUtils.startActivity(this, CameraSettingsActivity.class, null);
			break;
		case R.id.kuso_mirror:
			SystemUtils.startActivity(this, MirrorSettingActivity.class, null);
			break;
		case R.id.pay_setting:
			SystemUtils.startActivity(this,
					WeixinPaySettingActivity.class, null);
			break;

		case R.id.more_pf:
			SystemUtils.startEvaluation(this);
			break;
		case R.id.more_share:
			ApplicationInit.showMenu(this);
			break;
		case R.id.more_tg:
			SystemUtils.startActivity(this, TgActivity.class, null);
			break;
		case R.id.more_feedback:
			SystemUtils.startActivity(this, FeedBackActivity.class, null);
			break;
		case R.id.more_outsourcing:
			SystemUtils.startActivity(this, OutsourcingActivity.class, null);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a two-row picker whose arrow marks the stored quality. Tapping a row updates the
	 * arrows, the activity's label and storage together, then closes the dialog.
	 */
	private void definitionDialog() {

		// Read from storage rather than from the label so the arrow matches the saved code.
		int definition = preferencesManager.getImageDefinition();

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_image_definition, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		RelativeLayout hdLayout = (RelativeLayout) view
				.findViewById(R.id.dialog_image_definition_HD);
		RelativeLayout sdLayout = (RelativeLayout) view
				.findViewById(R.id.dialog_image_definition_SD);
		final ImageView hdView = (ImageView) view
				.findViewById(R.id.dialog_image_definition_HD_arrow);
		final ImageView sdView = (ImageView) view
				.findViewById(R.id.dialog_image_definition_SD_arrow);

		// A stored value other than 1 or 2 leaves both arrows as the layout defines them.
		if (definition == 1) {
			hdView.setVisibility(View.VISIBLE);
			sdView.setVisibility(View.GONE);
		} else if (definition == 2) {
			hdView.setVisibility(View.GONE);
			sdView.setVisibility(View.VISIBLE);
		}

		hdLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hdView.setVisibility(View.VISIBLE);
				sdView.setVisibility(View.GONE);
				definitionView.setText("高清");
				// Saves the same code that initView and this dialog map back to the label: 1 for
				// 高清, 2 for 流畅.
				preferencesManager
						.saveImageDefinition(1);
				dialog.dismiss();
			}
		});
		sdLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hdView.setVisibility(View.GONE);
				sdView.setVisibility(View.VISIBLE);
				definitionView.setText("流畅");
				preferencesManager
						.saveImageDefinition(2);
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		// Tapping outside dismisses the dialog without changing the stored choice.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();

		window.setGravity(Gravity.CENTER);

		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;

		dialog.show();
	}

	/**
	 * Login prompt with two actions. The login action opens the login screen and closes the
	 * dialog, and cancel only closes it.
	 */
	private void logonDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_dialog,
				null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		TextView dialogText1 = (TextView) view.findViewById(R.id.dialog_text1);
		dialogText1.setText("该功能需要登录后使用");
		TextView dialogText3 = (TextView) view.findViewById(R.id.dialog_text3);
		dialogText3.setText("登录");
		dialogText3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtils.startActivity(MineActivity.this,
						UserLoginActivity.class, null);
				dialog.dismiss();
			}
		});
		TextView dialogText2 = (TextView) view.findViewById(R.id.dialog_text2);
		dialogText2.setText("取消");
		dialogText2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();

		window.setGravity(Gravity.CENTER);

		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;

		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the first down event of a Back press is taken; held-key repeats with a count above
		// zero go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Returning true after this call stops the default Back handling from closing the
			// screen here.
			exitBy2Click();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
