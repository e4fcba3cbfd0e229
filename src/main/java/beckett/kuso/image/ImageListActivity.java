/*
 * Shows a two-tab grid of images, newest (order 1) and hot (order 2), fetched with AsyncKusoRunner
 * and parsed by KusoJsonParser into the shared images list. The first batch is loaded by initData
 * on start, on pull-down, on a tab switch and on a tap of the error view, and dataHandler then
 * rebuilds the adapter. When scrolling stops on the last cell, loadMoreData asks for the next
 * batch, appends it, and moreHandler updates the footer. A null entry at the end of images marks
 * the loading footer, which one shared FooterView draws. Tapping a cell passes the list, the order
 * and the hot page to ImagePagerActivity.
 */
package beckett.kuso.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.jsonparser.KusoJsonParser;
import beckett.kuso.net.AsyncImageLoader;
import beckett.kuso.net.AsyncKusoRunner;
import beckett.kuso.net.HttpParameters;
import beckett.kuso.net.HttpUrlConfig;
import beckett.kuso.net.RequestListener;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.ToastManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageListActivity extends BaseActivity
		implements
			AdapterView.OnItemClickListener,
			View.OnClickListener {
	/**
	 * Margin in dp for each side of a cell; getView converts it to pixels and subtracts it twice
	 * from half the screen width.
	 */
	private static final int IMAGEMARRING = 4;
	private TextView gridViewInfoView;
	/**
	 * Start id for the next newest request; it comes from preferences in initData and then becomes
	 * the id of the last image received.
	 */
	private int newReadId;
	private PreferencesManager preferencesManager;
	private KusoJsonParser jsonParser;
	private AsyncImageLoader asyncImageLoader;
	private PullToRefreshGridView imageListView;
	private ProgressBar loadingProgressBar;
	private RelativeLayout topNewLayout;
	private TextView topNewTextView;
	private RelativeLayout topHotLayout;
	private TextView topHotTextView;
	private RelativeLayout netErrorLayout;
	private TextView tv_title;
	/**
	 * Backs the adapter directly. While the footer is on, its last entry is a null placeholder, so
	 * real images stop one position earlier.
	 */
	ArrayList<Image> images = new ArrayList<Image>();
	private ImageAdapter imageListAdapter;
	/**
	 * Hot page number, read from preferences and raised by one before each hot load-more request.
	 */
	private int hotPage;
	/**
	 * Picks the URL, the parameters and the parser mode: 1 is newest, 2 is hot.
	 */
	private int currentOrder = 1;// 默认最新
	/**
	 * Last parsed response; the keys read are "images", "total_page", "current_page" and "is_end".
	 */
	HashMap<String, Object> imageMap;
	private int totalHotPage;
	private int getNewImageTimes = 0;
	/**
	 * Set on a tab switch and cleared by the next non-null first-page response; load-more results
	 * that arrive in between are dropped.
	 */
	private boolean loadingData = false;
	/**
	 * While true, stopping at the bottom does not start a load-more.
	 */
	private boolean isLoadFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_list);

		preferencesManager = new PreferencesManager(this);
		jsonParser = new KusoJsonParser(this);
		asyncImageLoader = new AsyncImageLoader();
		asyncImageLoader.setCache(true);
		hotPage = preferencesManager.getImageHotPage();

		// initView must run first because it assigns imageListView, which the following listeners
		// are attached to.
		initView();

		imageListView.setOnItemClickListener(this);
		// Only pull-down is handled here; loading more is started by the scroll listener set in
		// initView.
		imageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				loadNewData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the first batch is fetched again when the pager activity
		// returns. dataHandler runs on the main looper, so it can act only after onStart has set
		// these visibilities.
		initData();
		loadingProgressBar.setVisibility(View.VISIBLE);
		imageListView.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("images", images);
		outState.putInt("current_page", hotPage);
		outState.putInt("total_page", totalHotPage);
		outState.putInt("position", position);
		outState.putInt("order", currentOrder);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created on the main thread, so network callbacks can post UI work to it. A what of -1 means
	 * failure and any other value means success.
	 */
	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			loadingProgressBar.setVisibility(View.GONE);
			// Called on both outcomes, so the pull-down indicator closes even when the load fails.
			imageListView.onRefreshComplete();
			if (msg.what == -1) {
				netErrorLayout.setVisibility(View.VISIBLE);
				imageListView.setVisibility(View.GONE);
				gridViewInfoView.setVisibility(View.GONE);
				ToastManager.showShortToast(ImageListActivity.this, "网络不好");
			} else {
				gridViewInfoView.setText("上次看到这里");
				gridViewInfoView.setVisibility(View.VISIBLE);
				// A fresh adapter is built for each first batch. footerView is an activity field,
				// so it outlives the adapters.
				imageListAdapter = new ImageAdapter();
				imageListView.setAdapter(imageListAdapter);
				// Under 8 images the whole list is taken as loaded and the footer stays off.
				// Otherwise a null placeholder is added: 20 images give 21 items, and position 20
				// is drawn as the footer.
				if (images.size() < 8) {
					imageListAdapter.setFootreViewEnable(false);
					imageListAdapter.setFooterViewStatus(FooterView.STATUS_NO_MORE);
				} else {
					images.add(null);
					imageListAdapter.setFootreViewEnable(true);
				}
				imageListView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Handles load-more outcomes only; the full list view and adapter stay in place.
	 */
	Handler moreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			loadingProgressBar.setVisibility(View.GONE);
			if (msg.what == -1) {
				// FAILED is not excluded by the scroll check, so the next stop at the bottom tries
				// again.
				imageListAdapter.setFooterViewStatus(FooterView.STATUS_FAILED);
			} else {
				// Footer is re-enabled and set to SHOWN, which also lets the scroll listener start
				// the next load-more.
				imageListAdapter.setFootreViewEnable(true);
				imageListAdapter.setFooterViewStatus(FooterView.STATUS_SHOWN);
				imageListAdapter.notifyDataSetChanged();
			}
		}
	};

	private void initData() {
		int lastId = preferencesManager.getImageNewLastReadId();
		int userId = preferencesManager.getUserId();
		hotPage = preferencesManager.getImageHotPage();
		newReadId = preferencesManager.getImageNewReadId();
		imageListAdapter = new ImageAdapter();
		String url = null;
		HttpParameters parameters = new HttpParameters();
		// Newest sends the stored start id and last-read id; hot sends the page. Any other order
		// leaves url null.
		if (currentOrder == 1) {// 最新
			url = HttpUrlConfig.getImageListUrl(newReadId, 1, lastId);
			parameters.put("start_id", newReadId);
			parameters.put("order", 1);
			parameters.put("last_id", lastId);
			parameters.put("user_id", userId);
		} else if (currentOrder == 2) {// 热门
			url = HttpUrlConfig.getImageHotListUrl(hotPage);
			parameters.put("page", hotPage);
			parameters.put("user_id", userId);
		}

		AsyncKusoRunner kusoRunner = new AsyncKusoRunner();
		kusoRunner.requestAsync(url, null, new RequestListener() {

			@Override
			public void onError(Exception e) {
				dataHandler.sendEmptyMessage(-1);
			}

			@Override
			public void onComplete(String response) {
				// A null response and, below, an empty image list both show the network error
				// view.
				if (response != null) {
					KusoJsonParser jsonParser = new KusoJsonParser(
							ImageListActivity.this);
					imageMap = jsonParser.getImageMap(response, currentOrder);
					ArrayList<Image> list = (ArrayList<Image>) imageMap
							.get("images");
					if (list != null && list.size() > 0) {
						// Replaces the list outright. The placeholder is not added here;
						// dataHandler adds it when at least 8 images came back.
						images.clear();
						images.addAll(list);
						dataHandler.sendEmptyMessage(1);
						if (currentOrder == 2) {
							totalHotPage = (Integer) imageMap.get("total_page");
						} else {
							// The next newest load-more starts after the last image of this batch.
							newReadId = images.get(images.size() - 1).id;
						}
					} else {
						dataHandler.sendEmptyMessage(-1);
					}
					// Cleared only on a non-null response, which reopens load-more after a tab
					// switch.
					loadingData = false;
				} else {
					dataHandler.sendEmptyMessage(-1);
				}
			}
		}, parameters);
	}

	private void initView() {
		imageListView = (PullToRefreshGridView) findViewById(R.id.image_list);
		imageListView.setVisibility(View.GONE);
		gridViewInfoView = (TextView) findViewById(R.id.image_gridview_info);
		topNewLayout = (RelativeLayout) findViewById(R.id.image_top_new_layout);
		topNewLayout.setOnClickListener(this);
		topNewTextView = (TextView) findViewById(R.id.image_top_new_text);
		topHotLayout = (RelativeLayout) findViewById(R.id.image_top_hot_layout);
		topHotLayout.setOnClickListener(this);
		topHotTextView = (TextView) findViewById(R.id.image_top_hot_text);
		netErrorLayout = (RelativeLayout) findViewById(R.id.image_net_error_layout);
		loadingProgressBar = (ProgressBar) findViewById(R.id.image_loading_progressbar);

		tv_title = (TextView) findViewById(R.id.common_top_title);
		tv_title.setText("GIF");

		netErrorLayout.setOnClickListener(this);

		// The image loader is locked in the touch-scroll and fling states and unlocked once
		// scrolling is idle.
		imageListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 滑动停止
					asyncImageLoader.unlock();
					// Loads more only when the last visible position is the last item (the
					// placeholder), for example 20 of a count of 21, and the footer is neither
					// loading nor at the end.
					if (imageListAdapter.getFooterView() != null
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& !isLoadFinished
							&& imageListAdapter.getFooterView().getStatus() != FooterView.STATUS_LOADING
							&& imageListAdapter.getFooterView().getStatus() != FooterView.STATUS_NO_MORE) {
						loadMoreData();// 加载更多数据
					}
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {// 滑动开始
					asyncImageLoader.lock();
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {// 正在滚动
					asyncImageLoader.lock();
				}
				// The "last seen here" label is hidden on any scroll state change.
				gridViewInfoView.setVisibility(View.GONE);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 加载最新数据
	 */
	private void loadNewData() {
		// Asks for the first page of the current order again; dataHandler closes the refresh
		// indicator once the answer is shown or has failed.
		initData();
	}

	/**
	 * Written to the saved state under "position".
	 */
	private int position;

	private void loadMoreData() {
		if (imageListAdapter != null) {
			// LOADING keeps the scroll listener from starting a second request while this one is
			// running.
			imageListAdapter.setFooterViewStatus(FooterView.STATUS_LOADING); // 刷新
		}
		HttpParameters parameters = new HttpParameters();
		String url = null;
		int userId = preferencesManager.getUserId();
		if (currentOrder == 1) {// 最新
			// Newest load-more uses its own URL and sends only the start id, with no last-read id.
			url = HttpUrlConfig.getImageMoreListUrl(); // 更多
			parameters.put("start_id", newReadId);
			parameters.put("order", 1);
			parameters.put("user_id", userId);
		} else if (currentOrder == 2) {// 热门
			// hotPage is advanced before the request; the response's current_page then replaces
			// it, and once it exceeds total_page the footer is turned off. A failure steps it back.
			hotPage = hotPage + 1;
			parameters.put("page", hotPage);
			parameters.put("user_id", userId);
			url = HttpUrlConfig.getImageHotListUrl(hotPage);
		}

		// A result that comes back after a tab switch belongs to the old order and is dropped.
		final int order = currentOrder;
		AsyncKusoRunner kusoRunner = new AsyncKusoRunner();
		kusoRunner.requestAsync(url, null, new RequestListener() {

			@Override
			public void onError(Exception e) {
				// A pending tab-switch load wins over this answer.
				if (loadingData || order != currentOrder) {
					return;
				}
				if (currentOrder == 2) {
					// Undoes the advance made before the request: with hotPage at 3, page 4 is
					// asked for, and an error brings it back to 3.
					hotPage = hotPage - 1;
				}
				moreHandler.sendEmptyMessage(-1);
			}

			@Override
			public void onComplete(String response) {
				if (loadingData || order != currentOrder) {
					return;
				}
				if (response != null) {
					KusoJsonParser jsonParser = new KusoJsonParser(
							ImageListActivity.this);
					imageMap = jsonParser.getImageMap(response, currentOrder);
					ArrayList<Image> list = (ArrayList<Image>) imageMap
							.get("images");
					if (currentOrder == 2) {
						// The server's page replaces the local one. With total_page 5 and
						// current_page 6, the footer is turned off, the placeholder is removed and
						// no images are added.
						hotPage = (Integer) imageMap.get("current_page");
						totalHotPage = (Integer) imageMap.get("total_page");
						if (hotPage > totalHotPage) {
							imageListAdapter.setFootreViewEnable(false);
							imageListAdapter.setFooterViewStatus(FooterView.STATUS_NO_MORE);
							ToastManager.showShortToast(
									ImageListActivity.this, "没有更多数据了");
							// Removes the first null, which is the trailing placeholder.
							images.remove(null);
							return;
						}
					} else {
						// Newest has no page count; the server's is_end flag ends the list
						// instead.
						boolean isEnd = (Boolean) imageMap.get("is_end");
						if (isEnd) {
							imageListAdapter.setFootreViewEnable(false);
							imageListAdapter.setFooterViewStatus(FooterView.STATUS_NO_MORE);
							ToastManager.showShortToast(
									ImageListActivity.this, "没有更多数据了");
							images.remove(null);
							return;
						}
					}
					if (list != null && list.size() > 0) {
						if (!loadingData) {
							// The placeholder is removed before appending and added back after, so
							// it stays last. For example, 20 images plus null, with 10 more,
							// become 31 items with null at position 30.
							if (imageListAdapter.isFooterViewEnable()) {
								images.remove(images.get(images.size() - 1));
							}
							images.addAll(list);
							images.add(null);// 最后一个显示loading条
							if (currentOrder == 1) {
								// Index size - 2 skips the placeholder just added.
								newReadId = images.get(images.size() - 2).id;
							}
							moreHandler.sendEmptyMessage(1);
						}
					} else {
						// An empty batch still resets the footer to SHOWN, so a later stop at the
						// bottom asks again.
						moreHandler.sendEmptyMessage(1);
					}
				} else {
					// A null response takes the error path, which rolls back hotPage and marks the
					// footer as failed.
					onError(null);
				}
			}
		}, parameters);
	}

	/**
	 * One footer instance shared by every adapter, created on first use in getView.
	 */
	private FooterView footerView;

	/**
	 * Does nothing until getView has created the footer.
	 */
	public void setFooterViewStatus(int status) {
		if (footerView != null) {
			footerView.setStatus(status);
		}
	}

	/**
	 * Reads images directly, so its count includes the placeholder when one is present.
	 */
	class ImageAdapter extends BaseAdapter {
		/**
		 * When true, the last position is drawn as the footer and not as an image.
		 */
		private boolean footerViewEnable = false;

		@Override
		public int getCount() {
			return images.size();
		}

		public void setFooterViewStatus(int status) {
			if (footerView != null) {
				footerView.setStatus(status);
			}
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the positions, so they change as the list changes.
			return position;
		}

		public void setFootreViewEnable(boolean enable) {
			this.footerViewEnable = enable;
		}

		public FooterView getFooterView() {
			return footerView;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// With the footer on, the last position is the placeholder and is drawn by the single
			// shared footerView; status 1 is set each time it is bound, unless a load-more runs.
			if (footerViewEnable && position == images.size() - 1) {
				// Created once with the full display width; later binds only update its status.
				if (footerView == null) {
					footerView = new FooterView(parent.getContext());
					AbsListView.LayoutParams pl = new AbsListView.LayoutParams(
							getDisplayWidth(ImageListActivity.this),
							AbsListView.LayoutParams.WRAP_CONTENT);
					footerView.setLayoutParams(pl);
					// An empty listener, so a tap on the footer does nothing here.
					footerView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				}
				if (footerView.getStatus() != FooterView.STATUS_LOADING) {
					setFooterViewStatus(FooterView.STATUS_SHOWN); // 刷新
				}
				convertView = footerView;
			} else {
				final Image image = images.get(position);
				// A null entry reached while the footer is off gets no view.
				if (image == null) {
					return null;
				}
				ViewHolder holder;
				// A recycled footer has no ViewHolder tag, so an image cell is inflated fresh in
				// its place.
				if (convertView == null
						|| (convertView != null && convertView == footerView)) {
					convertView = LayoutInflater.from(ImageListActivity.this)
							.inflate(R.layout.item_image_list, parent, false);

					holder = new ViewHolder();
					holder.desTextView = (TextView) convertView
							.findViewById(R.id.image_list_item_des);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.image_list_item_image);
					holder.imageLayout = (RelativeLayout) convertView
							.findViewById(R.id.image_list_item_image_layout);
					holder.dingView = (TextView) convertView
							.findViewById(R.id.image_list_item_ding);
					holder.collectView = (TextView) convertView
							.findViewById(R.id.image_list_item_collect);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				int width = SystemUtils.getDisplayWidth(ImageListActivity.this);
				int marringPx = SystemUtils.dip2px(ImageListActivity.this,
						IMAGEMARRING);
				// Half the screen width minus both margins; getVideoImageHeight then sets the
				// height.
				int imageWidth = (width / 2) - (marringPx * 2);
				ViewGroup.LayoutParams params = holder.imageView
						.getLayoutParams();
				params.width = imageWidth;
				params.height = getVideoImageHeight(imageWidth, 128, 96);

				// 异步加载图片
				holder.imageView.setTag(image.id);
				final ViewHolder holder1 = holder;
				String iconUrl = HttpUrlConfig.getIconUrl(image.iconUrl);
				// A drawable returned here is shown at once. A null return leaves the default
				// colour until the callback draws the icon.
				Drawable drawable = asyncImageLoader.loadDrawable(iconUrl,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if (holder1.imageView.getTag() != null) {
									int imageId = (Integer) holder1.imageView
											.getTag();
									if (imageId == image.id) {
										holder1.imageView
												.setBackgroundDrawable(imageDrawable);
									}
								}
							}

							@Override
							public void imageLoaded(Bitmap bm, String imageUrl) {
							}

							@Override
							public void imageLoaded(InputStream is,
									String imageUrl) {
							}

							@Override
							public void onError(Exception e) {
							}

							@Override
							public void imageLoaded(byte[] imageByte,
									String imageUrl, ImageView imageView) {
							}

							@Override
							public void imageLoaded(InputStream is,
									String imageUrl, ImageView imageView) {
							}
						}, false, false);
				if (drawable == null) {
					holder.imageView.setBackgroundColor(getResources().getColor(
							R.color.image_default));
				} else {
					holder.imageView.setBackgroundDrawable(drawable);
				}
				holder.desTextView.setText(image.des);
				holder.dingView.setText(image.ding + "");
				// The collect count is built from ding plus the value of
				// SystemUtils.getRandom300to400, passed through getCollectNum.
				holder.collectView.setText(SystemUtils.getCollectNum(image.ding
						+ SystemUtils.getRandom300to400()) + "");

				LinearLayout layout = (LinearLayout) convertView
						.findViewById(R.id.item_image_list_bottom);
			}

			return convertView;
		}

		/**
		 * Pixel width of the default display, used for the footer's layout width.
		 */
		private int getDisplayWidth(Activity activity) {
			Display display = activity.getWindowManager()
					.getDefaultDisplay();
			return display.getWidth();
		}

		public boolean isFooterViewEnable() {
			return footerViewEnable;
		}

		class ViewHolder {
			RelativeLayout imageLayout;
			ImageView imageView;
			TextView desTextView;
			TextView dingView;
			TextView collectView;
		}
	}

	/**
	 * Keeps the realWidth:realHeight ratio with integer division. With a 720px screen and a 2x
	 * density, the margin is 8px, the width is 360 - 16 = 344, and the height is 344 * 96 / 128 =
	 * 258.
	 */
	public int getVideoImageHeight(int width, int realWidth, int realHeight) {
		return width * realHeight / realWidth;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The list handed over can end with the null placeholder.
		bundle.putSerializable("images", images);
		bundle.putInt("order", currentOrder);
		bundle.putInt("hot_page", hotPage);
		bundle.putInt("current_position", position);
		SystemUtils.startActivity(this, ImagePagerActivity.class, bundle);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.image_top_new_layout :
				// loadingData is set first so in-flight load-more results are dropped. The list is
				// cleared before the order changes, because initData reads currentOrder.
				if (currentOrder != 1) {
					loadingData = true;
					images.clear();
					imageListAdapter.notifyDataSetChanged();
					currentOrder = 1;
					// Resets a NO_MORE or FAILED footer left from the other tab, so load-more
					// works in the new one.
					if (imageListAdapter != null
							&& imageListAdapter.getFooterView() != null) {
						imageListAdapter.getFooterView().setStatus(FooterView.STATUS_SHOWN);
					}
					topHotTextView.setTextColor(getResources().getColor(
							R.color.video_class_text));
					topHotTextView.setBackgroundColor(getResources().getColor(
							R.color.white));
					topNewTextView
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.ic_tab_selector_bg));
					topNewTextView.setTextColor(getResources().getColor(
							R.color.white));
					loadingProgressBar.setVisibility(View.VISIBLE);
					imageListView.setVisibility(View.GONE);
					netErrorLayout.setVisibility(View.GONE);
					initData();
				}
				break;
			case R.id.image_top_hot_layout :
				// Mirrors the newest branch for the hot order, with the tab styling swapped.
				if (currentOrder != 2) {
					loadingData = true;
					images.clear();
					imageListAdapter.notifyDataSetChanged();
					currentOrder = 2;
					if (imageListAdapter != null
							&& imageListAdapter.getFooterView() != null) {
						imageListAdapter.getFooterView().setStatus(FooterView.STATUS_SHOWN);
					}
					topHotTextView.setTextColor(getResources().getColor(
							R.color.white));
					topNewTextView.setBackgroundColor(getResources().getColor(
							R.color.white));
					topHotTextView
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.ic_tab_selector_bg));
					topNewTextView.setTextColor(getResources().getColor(
							R.color.video_class_text));
					loadingProgressBar.setVisibility(View.VISIBLE);
					imageListView.setVisibility(View.GONE);
					netErrorLayout.setVisibility(View.GONE);
					initData();
				}
				break;
			// Retries the current order without changing loadingData or the list.
			case R.id.image_net_error_layout :
				loadingProgressBar.setVisibility(View.VISIBLE);
				netErrorLayout.setVisibility(View.GONE);
				initData();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first, non-repeated back press is passed to exitBy2Click and consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitBy2Click();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public interface OnCompletedListener {
		void onCompletedSucceed(List<String> list);

		void getCount(int count);

		void onCompletedFailed(String errorMessage);
	}
}
