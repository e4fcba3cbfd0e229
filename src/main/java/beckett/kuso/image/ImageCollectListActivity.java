/*
 * Lists the user's collected images in a grid and fetches them again on every resume. initData
 * requests the list, replaces the shared images list when parsing succeeds, and sends 1 or -1 to
 * dataHandler. On the main thread, dataHandler hides the progress bar and shows either the grid or
 * the retry layout. ImageAdapter draws each cell from images, with a width derived from the
 * display, and loads thumbnails asynchronously. It checks each cell's tag so that a late result
 * lands only in the cell it belongs to. Tapping a cell opens the pager with the whole list and the
 * tapped position.
 */
package beckett.kuso.image;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.jsonparser.KusoJsonParser;
import beckett.kuso.net.AsyncImageLoader;
import beckett.kuso.net.AsyncImageLoader.ImageCallback;
import beckett.kuso.net.AsyncKusoRunner;
import beckett.kuso.net.HttpParameters;
import beckett.kuso.net.HttpUrlConfig;
import beckett.kuso.net.RequestListener;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.ToastManager;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 图片收藏界面
 */

public class ImageCollectListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	/**
	 * Margin in dp on each side of a thumbnail; it is taken twice off half the display width.
	 */
	private final static int IMAGEMARRING = 4;
	private GridView imageListView;
	private ArrayList<Image> images = new ArrayList<Image>();
	private KusoJsonParser jsonParser;
	private ImageAdapter imageListAdapter;
	private ProgressBar collectProgressBar;
	private RelativeLayout collectNetErrorLayout;
	private AsyncImageLoader asyncImageLoader;
	private PreferencesManager preferencesManager;
	/**
	 * Read once in onCreate and used by both the list request and the delete request.
	 */
	private int userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_collect);
		preferencesManager = new PreferencesManager(this);
		asyncImageLoader=new AsyncImageLoader();
		userId=preferencesManager.getUserId();
		jsonParser = new KusoJsonParser(ImageCollectListActivity.this);
		initView();
		imageListAdapter = new ImageAdapter();
		imageListView.setAdapter(imageListAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	//删除功能提示框
		private void deleteDialog(final int position) {
			final View root = LayoutInflater.from(this).inflate(
					R.layout.dialog_delete_activity, null);
			final Dialog dialog = new Dialog(ImageCollectListActivity.this, R.style.dialog);// 警告框
			Button button_cancel = (Button) root
					.findViewById(R.id.dialog_delete_cancel);
			button_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			Button button_confirm = (Button) root
					.findViewById(R.id.dialog_delete_confirm);
			button_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The id is looked up when the button is pressed, not when the dialog opens,
					// so position must still index images at that moment.
					int videoId = images.get(position).id;
					HttpParameters parameters = new HttpParameters();
					parameters.put("user_id", userId);
					parameters.put("video_id", videoId);
					AsyncKusoRunner.requestAsyncWithDialog(
							HttpUrlConfig.getVideoCollectUrl(userId, videoId), null,
							parameters, ImageCollectListActivity.this,
							new RequestListener() {
								@Override
								public void onComplete(String result) {
									
								}

								@Override
								public void onError(Exception e) {
									ToastManager.showShortToast(
											ImageCollectListActivity.this,
											"删除失败");
									dialog.dismiss();
								}
							});
				}
			});
			dialog.setContentView(root);
			dialog.setCanceledOnTouchOutside(true);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			dialogWindow.setGravity(Gravity.CENTER);
			// Both sides wrap the inflated layout, and the gravity set above centres the dialog.
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
			dialog.show();
		}
	/**
	 * Scales height to keep the width-to-height ratio at the given width. Multiplying first keeps
	 * integer division from losing more: 344 with 128 by 96 gives 344 * 96 / 128 = 258. A width of
	 * 0 throws ArithmeticException.
	 */
	public int getVideoImageHeight(int imageMaxWidth, int width, int height) {
		return imageMaxWidth * height / width;
	}
	private void initView() {
		imageListView = (GridView) findViewById(R.id.image_collect_list);
		collectProgressBar = (ProgressBar) findViewById(R.id.image_collect_loading_progressbar);
		collectNetErrorLayout = (RelativeLayout) findViewById(R.id.image_collect_net_error_layout);
		collectNetErrorLayout.setOnClickListener(this);
		imageListView.setOnItemClickListener(this);
		setTitle(getString(R.string.collection_video));
		backClick(this);
	}

	/**
	 * 获取收藏图片
	 */
	private void initData() {
		HttpParameters parameters = new HttpParameters();
		parameters.put("user_id", userId);
		AsyncKusoRunner asyncKusoRunner = new AsyncKusoRunner();
		// The callbacks only change the list and post to dataHandler, a Handler built with the
		// activity on the main thread, so every view change happens there.
		AsyncKusoRunner.requestAsync(
				HttpUrlConfig.getImageCollectListUrl(userId), null,
				new RequestListener() {

					@Override
					public void onError(Exception e) {
						dataHandler.sendEmptyMessage(-1);
					}

					@Override
					public void onComplete(String result) {
						// A null result counts as a failure, as an error does.
						if (result != null) {
							KusoJsonParser kusoJsonParser = new KusoJsonParser(
									ImageCollectListActivity.this);
							ArrayList<Image> imageList = kusoJsonParser
									.getImageList(result);
							// A null list from the parser is a failure as well. The previous
							// images stay in place, but the -1 message hides the grid.
							if (imageList != null) {
								images.clear();
								images.addAll(imageList);
								dataHandler
										.sendEmptyMessage(1);
							} else {
								dataHandler
										.sendEmptyMessage(-1);
							}
						} else {
							dataHandler.sendEmptyMessage(-1);
						}
					}
				}, parameters);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_collect_net_error_layout:
			// Retry: the spinner shows until dataHandler hears back and hides it again.
			initData();
			collectProgressBar.setVisibility(View.VISIBLE);
			collectNetErrorLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Bundle bundle = new Bundle();
		// This works because images is an ArrayList of Serializable Image objects. The pager
		// receives the whole list plus the tapped index.
		bundle.putSerializable("images", images);
		bundle.putInt("current_position", position);
		bundle.putBoolean("is_collect", true);
		SystemUtils.startActivity(ImageCollectListActivity.this,
				ImagePagerActivity.class, bundle);
	}

	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 1 means images was refreshed, and -1 means the request or the parse failed. Either
			// way the progress bar is hidden first.
			int result = msg.what;
			collectProgressBar.setVisibility(View.GONE);
			if (result == -1) {
				collectNetErrorLayout.setVisibility(View.VISIBLE);
				imageListView.setVisibility(View.GONE);
			} else {
				collectNetErrorLayout.setVisibility(View.GONE);
				imageListView.setVisibility(View.VISIBLE);
				imageListAdapter.notifyDataSetChanged();
			}
		};
	};

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private int getDisplayWidth(Activity activity) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			return display.getWidth();
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Image image = images.get(position);
			ViewHolder holder;
			// Cells are recycled. A new view looks up its children once and keeps them in a
			// ViewHolder tag, and a reused view takes them back from that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						ImageCollectListActivity.this).inflate(
						R.layout.item_collect_image_list, parent, false);
				holder = new ViewHolder();
				holder.desTextView = (TextView) convertView
						.findViewById(R.id.image_list_item_des);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image_list_item_image);
				holder.imageLayout = (RelativeLayout) convertView
						.findViewById(R.id.image_list_item_image_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int displayWidth = SystemUtils.getDisplayWidth(ImageCollectListActivity.this);
			int imageMarringPx = SystemUtils.dip2px(ImageCollectListActivity.this,
					IMAGEMARRING);
			// Each cell gets half the display width less the margin on both sides. For a 720 px
			// display where dip2px gives 8 px, that is 360 - 16 = 344, and the height below is
			// 258.
			int imageMaxWidth = displayWidth / 2 - imageMarringPx * 2;
			android.view.ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
			params.width = imageMaxWidth;
			// The fixed 128 by 96 ratio is used here, not the image's own width and heigth fields.
			params.height = getVideoImageHeight(imageMaxWidth, 128, 96);
			// The id tag ties this view to its image. If the view is reused for another image
			// before the bitmap arrives, the callback sees a different tag and skips it.
			holder.imageView.setTag(image.id);
			final ViewHolder holder1 = holder;
			Bitmap imageBitmap = asyncImageLoader.loadBitmap(HttpUrlConfig
					.getIconUrl(image.iconUrl),
					new ImageCallback() {

						@Override
						public void onError(Exception e) {
						}

						@Override
						public void imageLoaded(
								InputStream inputStream, String imageUrl) {

						}

						@Override
						public void imageLoaded(
								Bitmap imageBitmap, String imageUrl) {
							if (holder1.imageView.getTag() != null
									&&
									(Integer) holder1.imageView.getTag() == image.id) {
								Drawable drawable = new BitmapDrawable(
										imageBitmap);
								holder1.imageView.setBackgroundDrawable(drawable);
							}
						}

						@Override
						public void imageLoaded(byte[] datas,
								String imageUrl, ImageView imageView) {

						}

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {

						}

						@Override
						public void imageLoaded(InputStream file,
								String imageUrl, ImageView imageView) {

						}
					}, false);
			// When loadBitmap returns no bitmap at once, the cell shows the default colour, and
			// the callback may set the thumbnail later.
			if (imageBitmap == null) {
				holder.imageView.setBackgroundColor(getResources().getColor(
						R.color.image_default));
			} else {
				Drawable drawable = new BitmapDrawable(imageBitmap);
				holder.imageView.setBackgroundDrawable(drawable);
			}
			holder.desTextView.setText(image.des);
			return convertView;
		}

		class ViewHolder {
			TextView desTextView;
			ImageView imageView;
			RelativeLayout imageLayout;
		}
	}
}
