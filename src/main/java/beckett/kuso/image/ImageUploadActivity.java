/*
 * Lets the user pick an image with the system content picker, shows a preview, and runs a timed
 * upload countdown that ends in a success toast. The status field makes the submit button either
 * start or cancel the countdown. start() chains one-second, one-shot Timer tasks that count number
 * down on a background thread, and its last call posts to the main-thread handler, which restores
 * the choose layout. If no network connection is found at creation, a dialog appears whose only
 * button closes the activity.
 */
package beckett.kuso.image;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.ToastManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ImageUploadActivity extends BaseActivity implements
		View.OnClickListener {
	private Button uploadButton;
	private RelativeLayout chooseLayout;
	private ImageView imageView;
	private RelativeLayout uploadProgressBar;// 进度条布局
	private int number;// 上传需要时间
	/**
	 * Only the values 1 and 2 occur: onClick reads this field to decide between starting and
	 * cancelling, and start() sets it back to 1 when the count ends.
	 */
	private int status = 1;// 1：未上传 2：上传中
	private Uri uri;
	private PreferencesManager preferencesManager;
	/**
	 * Always the most recently created one-shot timer, so cancelling it drops the next pending
	 * tick of the chain.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_upload_activity);
		setTitle("上传图片");
		backClick(this);
		preferencesManager = new PreferencesManager(this);
		findViewById(R.id.video_upload_submit).setOnClickListener(this);
		initView();
		// The connection is checked only once, at creation; losing it later does not bring up the
		// dialog.
		if (!SystemUtils.checkNetworkConnection(this)) {
			showDialog();
		}
	}

	/**
	 * The dialog cannot be cancelled by the back key or an outside touch, so its button, which
	 * finishes the activity, is the only way to leave it.
	 */
	private void showDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_wifi, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		Button dialogText1 = (Button) v.findViewById(R.id.dialog_text2);
		dialogText1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ImageUploadActivity.this.finish();
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
	}

	private void initView() {
		uploadButton = (Button) findViewById(R.id.video_upload_submit);
		chooseLayout = (RelativeLayout) findViewById(R.id.video_upload_choose_layout);
		imageView = (ImageView) findViewById(R.id.video_upload_image);
		chooseLayout.setOnClickListener(this);
		uploadProgressBar = (RelativeLayout) findViewById(R.id.video_upload_progressbar_layout);
		long priviousTime = preferencesManager.getUploadTime();
		long nowTime = System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.video_upload_submit:// 上传
			if (status == 1) {// 未上传状态，立即上传
				// number sets how many one-second ticks the countdown takes; for example, 4 leads
				// to the success toast after about four seconds.
				number = SystemUtils.getRandom3to6();
				start();
				status = 2;
				chooseLayout.setVisibility(View.GONE);
				uploadProgressBar.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				uploadButton.setText("取消上传");
			} else if (status == 2) {// 正在上传状态，取消上传
				// Cancels the timer that holds the pending tick, so the chain stops before it can
				// post the success message.
				timer.cancel();
				status = 1;
				chooseLayout.setVisibility(View.VISIBLE);
				uploadProgressBar.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				uploadButton.setText("上传");
			}
			break;
		case R.id.video_upload_choose_layout:
			chooseVideo();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs first on the main thread and then on each timer thread. Trace with number 2: a tick is
	 * scheduled; after one second number becomes 1 and another tick is scheduled; after two
	 * seconds number becomes 0, this call posts message 1 and status returns to 1.
	 */
	private void start() {
		if (number == 0) {
			handler.sendEmptyMessage(1);
			status = 1;
		} else {
			// start next
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					number = number - 1;
					Message messge = new Message();
					start();
				}
			};
			// The timer is a daemon, so its thread does not keep the process alive; a new timer is
			// created for each tick and replaces the field.
			timer = new Timer(true);
			timer.schedule(tt, 1000);
		}
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there
	 * even though start() sends from a timer thread; it treats any message as completion.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ToastManager.showShortToast(ImageUploadActivity.this, "上传成功");
			chooseLayout.setVisibility(View.VISIBLE);
			uploadProgressBar.setVisibility(View.GONE);
			uploadButton.setText("上传");
			imageView.setVisibility(View.GONE);
		};
	};

	/**
	 * Request code 1 is not checked in onActivityResult, which treats any successful result as a
	 * picked image.
	 */
	public void chooseVideo() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		// A cancelled pick leaves the screen unchanged.
		if (resultCode == RESULT_OK) {
			uri = imageReturnIntent.getData();
			Log.e("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream in = cr.openInputStream(uri);
				// The full-size image is decoded in one pass, and the stream is closed before the
				// views change.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				ImageView imageView = (ImageView) findViewById(R.id.video_upload_image);
				imageView.setImageBitmap(bitmap);
				chooseLayout.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			} catch (IOException e) {
				// If the stream cannot be opened or closed, this only logs, and the views keep their
				// previous state.
				Log.e("Exception", e.getMessage(), e);
			}
		}
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No case acts, so every touch falls through to the default handling.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			break;
		case MotionEvent.ACTION_MOVE:

			break;

		case MotionEvent.ACTION_UP:
			break;
		}

		return super.onTouchEvent(event);
	}
}
