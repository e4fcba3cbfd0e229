/*
 * Shows one notice image fetched from the server and offers a bottom menu to share, like, collect
 * or save it. onCreate measures the screen and calls initData, whose POST reply is parsed into the
 * image field; the handler then either shows the error layout (message 0) or shows the title and
 * calls loadGifImage (message 1), which sizes the container to the screen width and downloads the
 * GIF with a progress ring. The image field is the state shared by all later actions: showMenu
 * does nothing until it is non-null, and the share, like, collect and download handlers read and
 * change it. Tapping the error layout repeats the request, and the back key hands control to
 * LoadingActivity.
 */
package beckett.kuso.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beckett.kuso.LoadingActivity;
import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.image.Image;
import beckett.kuso.image.RoundProgressBar;
import beckett.kuso.jsonparser.KusoJsonParser;
import beckett.kuso.net.AsyncImageLoader;
import beckett.kuso.net.AsyncImageLoader.DownloadImageCallback;
import beckett.kuso.net.AsyncImageLoader.ImageCallback;
import beckett.kuso.net.AsyncKusoRunner;
import beckett.kuso.net.HttpManager;
import beckett.kuso.net.HttpParameters;
import beckett.kuso.net.HttpUrlConfig;
import beckett.kuso.net.RequestListener;
import beckett.kuso.share.SinaWbManager;
import beckett.kuso.share.WeixinManager;
import beckett.kuso.system.FileUtils;
import beckett.kuso.system.ImageUtil;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.ToastManager;
import beckett.kuso.user.UserLoginActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 启动图片
 * 
 */
@SuppressLint("HandlerLeak")
public class NoticeActivity extends Activity implements OnClickListener {

	private GifImageView imageView;
	private RelativeLayout errorLayout;
	private RoundProgressBar loadingProgressDialog;
	private RelativeLayout imageTitleLayout;
	private TextView titleView;
	/**
	 * Null until the first successful notice request, and replaced by each later one. The menu and
	 * share actions read it, and the like and collect handlers change its hasDing and collected
	 * fields in place.
	 */
	private Image image;

	private AsyncImageLoader asyncImageLoader;
	private DisplayMetrics dm;

	private Dialog shareDialog;
	private WeixinManager weixinManager;
	private PreferencesManager preferencesManager;

	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread. View
	 * changes from the request callbacks are made here, whatever thread those callbacks run on.
	 * what 0 means the request failed and what 1 means image has just been set.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				errorLayout.setVisibility(View.VISIBLE);
				loadingProgressDialog.setVisibility(View.GONE);
				imageTitleLayout.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				errorLayout.setVisibility(View.GONE);
				loadingProgressDialog.setVisibility(View.GONE);
				imageTitleLayout.setVisibility(View.VISIBLE);
				// Reads the field set in onComplete just before message 1 was sent.
				loadGifImage(image);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		asyncImageLoader = new AsyncImageLoader();
		weixinManager = new WeixinManager(this);
		preferencesManager = new PreferencesManager(this);
		// dm must be filled before initData, because getImageWidth and getImageHeight read
		// dm.widthPixels once the response arrives.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initView();
		initData();
	}

	/**
	 * Sends a POST with an empty parameter set. Runs on create and again each time the error
	 * layout is tapped, and on success image is overwritten before the handler is told.
	 */
	private void initData() {
		String url = HttpUrlConfig.getNoticeImageUrl();
		AsyncKusoRunner.requestAsync(url, "POST", new RequestListener() {
			@Override
			public void onError(Exception e) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onComplete(String response) {
				KusoJsonParser parser = new KusoJsonParser(NoticeActivity.this);
				// Assigned before sendEmptyMessage(1), so the handler always sees this response's
				// image.
				image = parser.getImage(response);
				handler.sendEmptyMessage(1);
			}
		}, new HttpParameters());
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		this.imageView = (GifImageView) findViewById(R.id.notice_imageview);
		this.errorLayout = (RelativeLayout) findViewById(R.id.notice_net_error_layout);
		this.loadingProgressDialog = (RoundProgressBar) findViewById(R.id.notice_loading_progressbar);
		imageTitleLayout = (RelativeLayout) findViewById(R.id.notice_imgTitleLayout);
		titleView = (TextView) findViewById(R.id.notice_title);
		findViewById(R.id.notice_menu).setOnClickListener(this);
		errorLayout.setOnClickListener(this);

	}
	
	/**
	 * Shows the progress ring from 0, sizes the image container and sets the title from image.des,
	 * then starts the download. The container width is the screen width less dip2px(this, 0), and
	 * the height keeps the image's aspect ratio. If that term is 0, a 1080 px wide screen and a
	 * 540x300 image give a 1080x600 container. The image id is stored as the view's tag before
	 * downloadImage is called.
	 */
	private void loadGifImage(Image image){
		RelativeLayout imgLayout = (RelativeLayout) findViewById(R.id.notice__imgLayout);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgLayout.getLayoutParams();// 获取布局参数
		loadingProgressDialog.setProgress(0);
		loadingProgressDialog.setVisibility(View.VISIBLE);
		params.width = getImageWidth();
		params.height = getImageHeight(image.width, image.heigth);
		titleView.setText(image.des);
		imgLayout.setLayoutParams(params);
		imageView.setTag(image.id);
		asyncImageLoader.downloadImage(image, imageView,
				new DownloadImageCallback() {
					@Override
					public void progress(int size) {
						// Re-shows the ring on every progress update, because the handler hid it
						// before this method showed it again.
						loadingProgressDialog.setVisibility(View.VISIBLE);
						loadingProgressDialog.setProgress(size);

					}

					@Override
					public void onError() {
					}

					@Override
					public void onComplete(String localPath,
							ImageView imageView) {
						GifDrawable drawable;
						try {
							// Decodes the downloaded file at localPath as an animated GIF. If
							// decoding throws, the ring is left visible and the image view is not
							// shown.
							drawable = new GifDrawable(localPath);
							imageView.setImageDrawable(drawable);
							loadingProgressDialog.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 显示分享菜单
	 */
	private void showMenu() {
		// Works as a toggle. A visible dialog is dismissed; otherwise a fresh dialog is inflated
		// and wired each time, so its labels reflect the current state of image.
		if (image != null) {
			if (shareDialog != null && shareDialog.isShowing()) {
				shareDialog.dismiss();
			} else {
				View view = LayoutInflater.from(this).inflate(
						R.layout.dialog_image_paper_more, null);
				shareDialog = new Dialog(this, R.style.dialog);
				shareDialog.setContentView(view);
				shareDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				TextView cancelView = (TextView) view
						.findViewById(R.id.dialog_share_cancel);
				final TextView dingView = (TextView) view
						.findViewById(R.id.dialog_image_papermore_ding_text);
				dingView.setText("赞 " + image.ding);
				final ImageView collectView = (ImageView) view
						.findViewById(R.id.dialog_image_more_view);
				final TextView collectTextView = (TextView) view
						.findViewById(R.id.dialog_image_more_text);
				// collected is treated as 0 (not collected) or 1 (collected). Any other value
				// leaves the icon and label as the layout defines them.
				if (image.collected == 0) {
					collectView.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_collect));
					collectTextView.setText("收藏");
				} else if (image.collected == 1) {
					collectView.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_collect_on));
					collectTextView.setText("已收藏");
				}
				view.findViewById(R.id.dialog_image_paper_more_wxfriend)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								weixinManager.sendImageToWXFriend(image);
								shareDialog.dismiss();
							}
						});
				view.findViewById(R.id.dialog_image_paper_more_wxpyq)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								weixinManager.sendImageToPYQ(image);
								shareDialog.dismiss();
							}
						});
				view.findViewById(R.id.dialog_image_paper_more_sina)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								showSinaShareDialog();
								shareDialog.dismiss();
							}
						});
				view.findViewById(R.id.dialog_image_paper_more)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								moreShare(image);
								shareDialog.dismiss();
							}
						});
				// 赞
				view.findViewById(R.id.dialog_image_paper_more_ding)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// hasDing is kept only on this Image object, so one like per
								// loaded image is allowed. The count shown becomes ding + 1 and
								// the flag is set without waiting for the server, whose reply and
								// errors are ignored.
								if (image.hasDing == false) {
									ToastManager.showShortToast(
											NoticeActivity.this, "赞+1");
									dingView.setText("赞 " + (image.ding + 1));
									// 给服务器发送赞
									HttpParameters parameters = new HttpParameters();
									// The like request sends type 1 with the image id.
									parameters.put("type", 1);
									parameters.put("id", image.id);
									String url = HttpUrlConfig.getImageDing();
									AsyncKusoRunner.requestAsync(url, "POST",
											new RequestListener() {
												@Override
												public void onError(Exception e) {
												}

												@Override
												public void onComplete(
														String response) {
												}
											}, parameters);
									image.hasDing = true;
								} else {
									ToastManager.showShortToast(
											NoticeActivity.this, "你也不能老顶啊!");
								}
							}
						});
				// 收藏
				view.findViewById(R.id.dialog_image_paper_more_collect)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int user_id = preferencesManager.getUserId();
								// A user id of -1 means no logged-in user, so the login prompt is
								// shown instead of sending anything.
								if (user_id == -1) {
									logonDialog();
								} else {
									// Reads the old state before changing it, so the request asks
									// for the opposite state. For example, collected 0 sends
									// collected=1 and turns the icon on. The icon, label and
									// image.collected are all switched at once, and the server's
									// reply is not checked.
									int isCollected = image.collected;
									HttpParameters parameters = new HttpParameters();
									parameters.put("user_id", user_id);
									parameters.put("image_id", image.id);
									String url = HttpUrlConfig
											.getImageCollectUrl();
									// 未收藏
									if (isCollected == 0) {
										parameters.put("collected", 1);
										collectView.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.btn_collect_on));
										collectTextView.setText("已收藏");
										ToastManager.showShortToast(
												NoticeActivity.this, "收藏成功");
										image.collected = 1;
									}
									// 已经收藏
									else if (isCollected == 1) {
										parameters.put("collected", 0);
										collectView.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.btn_collect));
										collectTextView.setText("收藏");
										ToastManager.showShortToast(
												NoticeActivity.this, "取消收藏");
										image.collected = 0;
									}
									AsyncKusoRunner.requestAsync(url, "POST",
											new RequestListener() {
												@Override
												public void onError(Exception e) {
												}

												@Override
												public void onComplete(
														String response) {
												}
											}, parameters);

								}
							}
						});
				// 下载
				view.findViewById(R.id.dialog_image_paper_more_download)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Saving only copies an already cached file. The cache path and
								// the download path use the same file name taken from imageUrl, so
								// the image must have been downloaded into the cache first;
								// otherwise a failure toast is shown.
								FileUtils fileUtils = new FileUtils();
								String path = fileUtils.getDownloadPath();
								String imagepath = fileUtils.getImagePath();
								File file = new File(imagepath
										+ ImageUtil.getImageFileName(image.imageUrl));
								File newFile = new File(path
										+ ImageUtil.getImageFileName(image.imageUrl));
								if (file != null && file.exists()) {
									try {
										fileUtils.copyFile(file.getPath(),
												newFile.getPath());
										// On success the toast shows the full path of the new
										// copy.
										String result = "已下载到" + newFile.getPath();
										ToastManager.showLongToast(
												NoticeActivity.this, result);
									} catch (Exception e) {
										ToastManager.showShortToast(
												NoticeActivity.this, "下载失败");
										e.printStackTrace();
									}
								} else {
									ToastManager.showShortToast(
											NoticeActivity.this, "下载失败");
								}
							}
						});
				// Places the menu at the bottom, full width, with the dialog's slide-in animation
				// style.
				Window window = shareDialog.getWindow();
				LayoutParams lp = window.getAttributes();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.dialog_animition);
				lp.width = LayoutParams.MATCH_PARENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				// A touch outside the dialog cancels it, which runs the empty cancel listener.
				shareDialog.setCanceledOnTouchOutside(true);
				shareDialog.show();
				// The cancel button closes the menu without doing anything else.
				cancelView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
					}
				});
				shareDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
			}
		}
	}

	/**
	 * 随便分享
	 * 
	 * @param image
	 */
	private void moreShare(final Image image) {
		// Sharing needs mounted external storage, because the image is shared as a file from the
		// image cache path.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			final String imageURL = image.imageUrl;
			FileUtils fileUtils = new FileUtils();
			final File f = new File(fileUtils.getImagePath()
					+ ImageUtil.getImageFileName(imageURL));
			// A cached copy is shared as is; otherwise the image is fetched from imageURL into the
			// same cache path first, on a thread of its own.
			if (f.exists()) {
				String description = image.des + SystemUtils.getShareDes();
				SystemUtils.shareMsg(this, "整人专家分享", description,
						description, f.getPath());
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						InputStream i = null;
						try {
							// If the request throws, i stays null and the thread ends with no
							// share and no message to the user.
							i = HttpManager.getRequest(imageURL);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if (i != null) {
							try {
								// An IOException from createNewFile is only logged. Opening the
								// FileOutputStream below decides whether the copy can go ahead.
								f.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
							DataInputStream in = new DataInputStream(i);
							FileOutputStream out = null;
							try {
								out = new FileOutputStream(f);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							// Copies the response in 1024-byte chunks until read returns -1. A file
							// that cannot be opened, or a copy that fails, is deleted and not shared.
							byte[] buffer = new byte[1024];
							int byteread = 0;
							// If the output stream could not be opened, copied starts false, so
							// the loop is skipped and the file is deleted below.
							boolean copied = out != null;
							try {
								while (copied && (byteread = in.read(buffer)) != -1) {
									out.write(buffer, 0, byteread);
								}
							} catch (IOException e) {
								e.printStackTrace();
								copied = false;
							}
							try {
								in.close();
								if (out != null) {
									out.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (!copied) {
								f.delete();
							}
							// Checking exists() skips sharing when the partial file was deleted
							// after a failed copy.
							if (f.exists()) {
								// shareMsg is handed to the UI thread because this code runs on
								// the worker thread started above.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										String description = image.des
												+ SystemUtils.getShareDes();
										SystemUtils.shareMsg(NoticeActivity.this, "整人专家分享",
												description, description, f.getPath());
									}
								});
							}
						}
					}
				}).start();
			}
		} else {
			ToastManager.showShortToast(NoticeActivity.this, "分享失败，SD卡不存在");
		}
	}

	/**
	 * 登录窗口
	 */
	private void logonDialog() {
		// Shows a centered prompt with two actions. "登录" opens UserLoginActivity with no extras
		// and closes the prompt, and "取消" only closes it. Touching outside also closes it.
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);

		TextView dialogText1 = (TextView) view.findViewById(R.id.dialog_text1);
		dialogText1.setText("该功能需要登录后使用");

		TextView dialogText_sina = (TextView) view
				.findViewById(R.id.dialog_text3);
		dialogText_sina.setText("登录");
		dialogText_sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtils.startActivity(NoticeActivity.this,
						UserLoginActivity.class, null);
				dialog.dismiss();
			}
		});

		TextView teacher_share_dialog_cacel = (TextView) view
				.findViewById(R.id.dialog_text2);
		teacher_share_dialog_cacel.setText("取消");
		teacher_share_dialog_cacel.setOnClickListener(new OnClickListener() {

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

	/**
	 * 显示新浪微博分享页面
	 */
	private void showSinaShareDialog() {
		// Builds the share dialog with an editable message and loads the icon from image.iconUrl.
		// Send closes the dialog and passes the composed text and image to SinaWbManager, and
		// cancel only closes the dialog.
		View view = LayoutInflater.from(NoticeActivity.this).inflate(
				R.layout.dialog_image_share, null);
		final Dialog dialog = new Dialog(NoticeActivity.this, R.style.dialog);
		dialog.setContentView(view);

		final TextView titleView = (TextView) view
				.findViewById(R.id.dialog_image_share_title);
		final EditText desView = (EditText) view
				.findViewById(R.id.dialog_image_share_des);
		final ImageView iconView = (ImageView) view
				.findViewById(R.id.image_share_icon);
		// Dereferences the image field, which showMenu has already checked is non-null before this
		// dialog can be opened.
		loadSinaShareIcon(iconView, HttpUrlConfig.getIconUrl(image.iconUrl));

		view.findViewById(R.id.dialog_image_share_send).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						String imageTitle = image.des;
						String userEditTitle = desView.getText().toString();
						// The user's text is prepended with "//" only when it is not blank and the
						// title view is visible. For example, "wow" and des "cat" become
						// "wow//cat", and getShareDes() is always appended after that.
						if (userEditTitle != null
								&& !"".equals(userEditTitle.trim())
								&& titleView.getVisibility() == View.VISIBLE) {
							imageTitle = userEditTitle + "//" + imageTitle;
						}
						imageTitle += SystemUtils.getShareDes();
						SinaWbManager sinaWbManager = new SinaWbManager(
								NoticeActivity.this, image, imageTitle);
						sinaWbManager.sendImage();
					}
				});

		view.findViewById(R.id.dialog_image_share_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		dialog.show();
	}

	/**
	 * 加载新浪分享图标
	 * 
	 * @param imageView
	 * @param iconUrl
	 */
	private void loadSinaShareIcon(final ImageView imageView,
			final String iconUrl) {
		// Handles both ways the loader may deliver the icon: a non-null drawable returned at once,
		// or a later imageLoaded(Drawable) callback. Both set it as the view's background. The
		// other callback overloads and errors leave the view unchanged.
		Drawable drawable = asyncImageLoader.loadDrawable(iconUrl,
				new ImageCallback() {
					@Override
					public void onError(Exception e) {

					}

					@Override
					public void imageLoaded(InputStream is, String imageUrl) {

					}

					@Override
					public void imageLoaded(Bitmap bm, String imageUrl) {

					}

					@Override
					public void imageLoaded(InputStream is, String imageUrl,
							ImageView imageView) {

					}

					@Override
					public void imageLoaded(byte[] bytes, String imageUrl,
							ImageView imageView) {

					}

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						imageView.setBackgroundDrawable(imageDrawable);
					}
				}, false, false);
		if (drawable != null) {
			imageView.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Retry: repeats the request and shows the progress ring in place of the error layout
		// until the handler gets the result.
		case R.id.notice_net_error_layout:
			initData();
			loadingProgressDialog.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			break;
		case R.id.notice_menu:
			// 显示菜单
			showMenu();
			break;
		}
	}

	// 获取手机屏幕的宽度
	public int getImageWidth() {
		// The screen width in pixels from dm, less dip2px(this, 0), which is also the width used
		// for the image container.
		int screenWeight = dm.widthPixels;
		float px = SystemUtils.dip2px(this, 0);
		return (int) (screenWeight - px);
	}

	// 按屏幕宽度等比缩放后的图片高度
	public int getImageHeight(float imgWidth, float imgHeight) {
		// Uses the same available width as getImageWidth and scales the height by the same factor,
		// using float division. A zero imgWidth makes swp infinite, so the cast gives
		// Integer.MAX_VALUE for a positive height, or 0 when the height is also 0, because NaN
		// casts to 0.
		float px = SystemUtils.dip2px(this, 0);
		int screenWeight = dm.widthPixels;
		float sw = screenWeight - px;
		float swp = sw / imgWidth;
		return (int) (swp * imgHeight);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts LoadingActivity with from_notice set to true and then finishes this
		// activity. The key event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("from_notice", true);
			SystemUtils.startActivity(NoticeActivity.this,
					LoadingActivity.class, bundle);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Only calls super; any dialog still showing is not dismissed here.
		super.onStop();
	}

}
