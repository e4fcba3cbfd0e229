/*
 * Shows a full-screen swipeable pager of GIF posts handed over in the launching intent, with a
 * static icon on each page and the animated GIF on the page the user settles on. More posts are
 * fetched from the server when the last page is reached. listViews and images are kept in step:
 * page i shows images[i], and each page view's tag marks it as a normal page (1) or a placeholder
 * or ad slot (2). The pager's scroll-state listener drives loading, preloading and GIF recycling,
 * while request callbacks post their results to moreHandler and adHandler. An interstitial ad is
 * loaded at start and shown over a tag-2 page once it is ready, a bottom menu offers sharing,
 * liking, collecting and downloading, and a full wake lock is held from onResume to onPause.
 */
package beckett.kuso.image;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.admanager.AdManager;
import beckett.kuso.admanager.AdParser;
import beckett.kuso.admanager.InterstitialAd;
import beckett.kuso.admanager.Util;
import beckett.kuso.database.PreferencesManager;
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

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@SuppressLint("NewApi") 
public class ImagePagerActivity extends BaseActivity implements OnClickListener{
	/**
	 * Index of the page opened first, taken from the intent extra "current_position" (default 0).
	 */
	private int cImagePosition;
	/**
	 * Listing mode from the intent: 1 pages the feed by image id, 2 pages it by page number.
	 */
	private int currentOrder;
	/**
	 * Page number used in mode 2; getPageMoreData increments it before a fresh request, so it
	 * names the page just asked for.
	 */
	private int hotPage;
	private MyViewPager imagePagerView;
	private TextView titleView;
	private ImageView menuView;
	/**
	 * Page views in pager order, shared with the adapter; index i belongs to images[i] while a
	 * trailing placeholder may have no image yet.
	 */
	private ArrayList<View> listViews = null;
	private ImagePageAdapter imagePageAdapter;
	private static final int IMAGEMADDING = 0;
	private KusoJsonParser jsonParser;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Post data for the pages; the request callback appends to it before moreHandler builds the
	 * matching views.
	 */
	private ArrayList<Image> images;
	private boolean isCollect;
	private RelativeLayout errorLayout;
	private LinearLayout listProgress;
	private PreferencesManager preferencesManager;
	/**
	 * Page whose content was last loaded; the idle handler skips work when the pager settles back
	 * on this same page.
	 */
	private int lastPageItem;
	private int pageViewCurrent;
	private boolean pageScroll=true;
	/**
	 * True from the start of a paging request until moreHandler runs; while set, page loading on
	 * idle and a second request are both skipped.
	 */
	private boolean isMoreDataLoading;
	/**
	 * Set when a touch shows the title bar and cleared when disHandler fades it out.
	 */
	private boolean isTitleShow;
	private LinearLayout myAdLayout;
	private boolean isFristLoad=true;
	private ProgressBar loadingProgressBar;
	private DisplayMetrics dm;
	private AdManager adManager;
	/**
	 * Set by the ad listener when an ad has arrived; cleared when the ad is shown, missing or
	 * closed.
	 */
	private boolean isGdtAdReady=false;
	/**
	 * True while the interstitial popup is on screen; the next drag closes it.
	 */
	private boolean isAdShow=false;
	private ImageView recommendIcon;
	Button bt_open;
	/**
	 * Prefix that getURL puts before "param=".
	 */
	private String url_base = "D33FD82B877B470C150BBAC620A610CBBAECA431EF59F79147FC0E325D90693FA508CDC5069364A84CFE44FF334502BC1BE044B79B665AF953971F404CFEC98A";
	private String cooid = "YOUR_COOP_ID";
	private String url_detail = "";// 详情广告
	
	private String url_full="";
	private String url_isOpen="";
	private String url_cp = "";// 插屏广告
	private String url_recommend = "";// 推荐广告
	private String url_push = "";// 推送广告
	private String version = "1";// 版本号

	// 广告类型
	private int mode_detail = 1;// 详情
	private int mode_cp = 3;// 插屏广告
	private int mode_full=4;
	private int mode_recommend = 5;// 推荐
	private int mode_push = 6;

	/**
	 * The bottom menu dialog; while it is showing, disHandler leaves the title bar visible.
	 */
	private Dialog shareDialog;
	private PopupWindow popupWindow;
	private RelativeLayout titleLayout;
	@SuppressWarnings("unused")
	private String key="YOUR_BASE_URL_KEY";
	private InterstitialAD iad;
	private WeixinManager weixinManager;
	PowerManager powerManager = null;
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so each acquire is paired
	 * with one release.
	 */
	WakeLock wakeLock = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the ad URLs are built first, initData must run before initView because
		// initView reads images and cImagePosition, and the popup must exist before the first
		// scroll, since the listener checks popupWindow.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_paper);
		powerManager=(PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on at full brightness while the pager is in the
		// foreground.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		asyncImageLoader=new AsyncImageLoader();
		weixinManager=new WeixinManager(ImagePagerActivity.this);
		asyncImageLoader.setCache(false);// 取消缓存
		jsonParser=new KusoJsonParser(this);
		preferencesManager=new PreferencesManager(this);
		adManager=new AdManager(this);
		url_detail = getURL(mode_detail);
		url_cp = getURL(mode_cp);
		url_full=getURL(mode_full);
		url_recommend = getURL(mode_recommend);
		url_push = getURL(mode_push);
		initData();
		initView();
		initPopupWindow();
		loadGdtInterstitialAd();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}


	/**
	 * Fetches the next batch of posts. With reload false it appends a tag-2 placeholder page that
	 * holds the spinner; with reload true it reuses the current page after a failed fetch and tags
	 * it 1 again. Results reach moreHandler, which turns that last page into the first new post.
	 */
	private void getPageMoreData(final boolean reload){
		if(!reload){
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_image_page, null);
			view.setTag(2);
			listViews.add(view);
			// The adapter keeps its own size count, so it has to be handed the list again before
			// notifyDataSetChanged or the new page is not counted.
			imagePageAdapter.setListViews(listViews);
			imagePageAdapter.notifyDataSetChanged();
		}else{
			View view=listViews.get(imagePagerView.getCurrentItem());
			view.setTag(1);
		}
			
		// The spinner is on the last page, which is the placeholder just added or the page being
		// retried.
		RoundProgressBar imagePageLoadingProgressBar=(RoundProgressBar) listViews.get(listViews.size()-1).findViewById(R.id.item_image_pager_loading_progressbar);
		imagePageLoadingProgressBar.setVisibility(View.VISIBLE);
		String url=null;
		int lastId=preferencesManager.getImageNewLastReadId();
		int userId=preferencesManager.getUserId();
		// The last post held is the paging anchor: in mode 1 its id becomes start_id.
		final Image image=images.get(images.size()-1);
		HttpParameters parameters=new HttpParameters();
		// Order 1 pages by id from the last image held. Order 2 pages by number, and hotPage is
		// advanced before the request, so it already names the page being fetched; a reload asks
		// for that same page again.
		if(currentOrder==1){
			parameters.put("start_id", image.id);
			parameters.put("last_id", lastId);
			parameters.put("user_id", userId);
			url=HttpUrlConfig.getImageMoreListUrl();
		}else if(currentOrder==2){
			if(!reload){
				hotPage++;
			}
			parameters.put("page", hotPage);
			parameters.put("user_id", userId);
			url=HttpUrlConfig.getImageHotListUrl(hotPage);
		}
		// Set before the request goes out so the scroll listener does not start a second fetch
		// while this one is pending.
		isMoreDataLoading=true;
		AsyncKusoRunner.requestAsync(url, null, new RequestListener() {
			@Override
			public void onError(Exception e) {
				Message msg=new Message();
				msg.getData().putInt("state", 0);
				moreHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(String response) {
				Message msg=new Message();
				msg.getData().putInt("state", 1);
				msg.getData().putBoolean("reload", reload);
				// Runs on the UI thread (AsyncKusoRunner reports there). images grows here, before
				// moreHandler runs, and the handler relies on that when it indexes images by the view count.
				HashMap<String, Object> imageMap=jsonParser.getImageMap(response,1);
				// Mode 1 ends when the server sets is_end. Mode 2 ends when the reported current
				// page is past the total, e.g. current_page 5 with total_page 4.
				if(currentOrder==1){
					boolean isEnd=(Boolean) imageMap.get("is_end");
					if(isEnd){
						msg.getData().putBoolean("is_end", isEnd);
						moreHandler.sendMessage(msg);
						return;
					}
				}else if(currentOrder==2){
					int hotPage=(Integer)imageMap.get("current_page");
					int totalHotPage=(Integer)imageMap.get("total_page");
					if(hotPage>totalHotPage){
						msg.getData().putBoolean("is_end", true);
						moreHandler.sendMessage(msg);
						return;
					}
				}
				// The new posts are appended to images here, and also sent in the message so
				// moreHandler can build one view per post.
				ArrayList<Image> list=(ArrayList<Image>) imageMap.get("images");
				images.addAll(list);
				msg.getData().putSerializable("images", list);
				moreHandler.sendMessage(msg);
			}
		}, parameters);
	}
	
	/**
	 * Appends a tag-2 page and asks for an interstitial ad for the current user id; on failure
	 * adHandler falls back to fetching the next batch into that page.
	 */
	private void getMyAdView(){
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_image_page, null);
		view.setTag(2);
		listViews.add(view);
		imagePageAdapter.setListViews(listViews);
		imagePageAdapter.notifyDataSetChanged();

		String url=HttpUrlConfig.getInterstitialAdUrl();
		HttpParameters parameters=new HttpParameters();
		parameters.put("user_id",preferencesManager.getUserId());
		AsyncKusoRunner.requestAsync(url, "POST",new RequestListener() {
			@Override
			public void onError(Exception e) {
				Message message = new Message();
				message.getData().putInt("code", 0);
				adHandler.sendMessage(message);
			}
			
			@Override
			public void onComplete(String response) {
				AdParser adParser=new AdParser();
				InterstitialAd ad=adParser.parserInterstitialAd(response);
				Message message = new Message();
				message.getData().putInt("code", 1);
				message.getData().putSerializable("ad", ad);
				adHandler.sendMessage(message);
			}
		}, parameters);
	}
	
	/**
	 * Reads the intent extras with their defaults: position 0, mode 1, not a collection, hot page
	 * 1.
	 */
	private void initData(){
		cImagePosition=getIntent().getIntExtra("current_position", 0);
		currentOrder=getIntent().getIntExtra("order", 1);
		isCollect=getIntent().getBooleanExtra("is_collect", false);
		hotPage=getIntent().getIntExtra("hot_page", 1);
		images=(ArrayList<Image>) getIntent().getSerializableExtra("images");
		// ArrayList.remove(Object) drops only the first null entry; initPageViews also skips
		// nulls.
		images.remove(null);
		// The screen metrics feed getImageHeight, getImageWidth and the top-or-center choice for
		// tall images.
		dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	private void initView() {
		// One page view is built per post before the adapter is created, so the adapter starts
		// with the full count.
		listViews = new ArrayList<View>();
		imagePagerView = (MyViewPager) findViewById(R.id.image_viewpaper);
		errorLayout=(RelativeLayout) findViewById(R.id.image_pager_net_error_layout);
		titleLayout=(RelativeLayout) findViewById(R.id.image_paper_title);
		recommendIcon=(ImageView) findViewById(R.id.image_paper_recommend);
		menuView=(ImageView) findViewById(R.id.image_pager_menu);
		menuView.setOnClickListener(this);
		imagePagerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		for (int i = 0; i < images.size(); i++) {
			initPageViews(images.get(i));
		}
		imagePageAdapter = new ImagePageAdapter(listViews);
		imagePagerView.setAdapter(imagePageAdapter);
		imagePagerView.setCurrentItem(cImagePosition);
		imagePageAdapter.notifyDataSetChanged();
		// The idle handler only loads a page after a change of page, so the opening page is loaded
		// here: its icon, the next page's icon, and its GIF when auto-play is on, otherwise the
		// play button.
		if(isFristLoad){
			final View view = listViews.get(cImagePosition);
			Image image=images.get(cImagePosition);
			ImageView playView=(ImageView) view.findViewById(R.id.item_image_page_play);
			boolean autoPlay=preferencesManager.getImageAutoPlay();
			loadDefaultImage(view, image);
			// The next page is preloaded only when both a view and a post exist for it, which
			// guards the case of opening on the last post.
			if(listViews.size()>cImagePosition+1&&images.size()>cImagePosition+1){
				loadDefaultImage(listViews.get(cImagePosition+1), images.get(cImagePosition+1));
			}
			if(autoPlay){
				loadGifImage(image,listViews.get(imagePagerView.getCurrentItem()));
			}else{
				playView.setVisibility(View.VISIBLE);
			}
			isFristLoad=false;
			// The starting page is done here, so coming back to it (page 0 too) is a page change.
			lastPageItem=cImagePosition;
		}
		// Opening on the last post starts a fetch right away, except for a collection, which is
		// never paged.
		if(cImagePosition==images.size()-1){
			if(!isCollect){
				getPageMoreData(false);
			}
		}
		imagePagerView.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int selected) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			}
			
			// Only scroll-state changes do work here; selection and offset callbacks are left
			// empty.
			@Override
			public void onPageScrollStateChanged(int state) {
				menuView.setVisibility(View.VISIBLE);
				if(state==ViewPager.SCROLL_STATE_DRAGGING){
					// Any drag closes an interstitial that is showing.
					if(isAdShow){
						iad.closePopupWindow();
						isAdShow=false;
					}
					View view=listViews.get(imagePagerView.getCurrentItem());
				}
				int currentPageItem=imagePagerView.getCurrentItem();
				// Page work runs once per settle: the pager is idle, no fetch is pending, the page
				// has post data (a placeholder beyond images has none), and it differs from
				// lastPageItem.
				if(state==ViewPager.SCROLL_STATE_IDLE&&!isMoreDataLoading&&images.size()>imagePagerView.getCurrentItem()&&(currentPageItem!=lastPageItem)){
					final Image image=images.get(imagePagerView.getCurrentItem());
					View view=listViews.get(imagePagerView.getCurrentItem());
					// The loader stays locked until loadGifImage unlocks it; the 200 ms pause runs
					// on the UI thread before the new page is set up.
					asyncImageLoader.lock();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					lastPageItem=currentPageItem;
					ImageView playView=(ImageView) view.findViewById(R.id.item_image_page_play);
					boolean autoPlay=preferencesManager.getImageAutoPlay();
					// A tag-2 page with an ad ready shows the interstitial instead of the GIF and
					// hides the menu and title popup. If showing throws, the last page is filled
					// with its post as on a reload.
					int tag=(Integer) view.getTag();
					if(iad!=null&&tag==2&&isGdtAdReady){
						try {
							iad.showAsPopupWindow();
							isGdtAdReady=false;
							isAdShow=true;
							menuView.setVisibility(View.GONE);
							recommendIcon.setVisibility(View.VISIBLE);
							if(popupWindow.isShowing()){
								popupWindow.dismiss();
							}
						} catch (Exception e) {
							initPageItemView(image, true);
						}
					}else{
						if(autoPlay){
							loadGifImage(image,listViews.get(imagePagerView.getCurrentItem()));
						}else{
							if(!isCollect){
								playView.setVisibility(View.VISIBLE);
							}
						}
					}
					
					// Preloads the icon and title of the next page so it is not blank while being
					// swiped in.
					if(listViews.size()>imagePagerView.getCurrentItem()+1){
						View view1=listViews.get(imagePagerView.getCurrentItem()+1);
						if(images.size()>imagePagerView.getCurrentItem()+1){
							Image image1=images.get(imagePagerView.getCurrentItem()+1);
							loadDefaultImage(view1, image1);
							loadGifTitle(image1, view1);
						}
					}
					// The previous page's GifDrawable is recycled to free the decoded frames, and
					// the static icon is put back in its place.
					if(imagePagerView.getCurrentItem()-1>=0){
						View lastView=listViews.get(imagePagerView.getCurrentItem()-1);
						GifImageView imageView=(GifImageView) lastView.findViewById(R.id.item_image_page_image);
						Drawable drawable=imageView.getDrawable();
						if(drawable!=null&&drawable instanceof GifDrawable){
							((GifDrawable)drawable).recycle();
						}
						Image lastImage=images.get(imagePagerView.getCurrentItem()-1);
						loadDefaultImage(lastView, lastImage);
					}
				}
				
				// Separate from the page work above: settling on the adapter's last page starts a
				// fetch only when that page has tag 1, so a tag-2 placeholder already waiting on a
				// fetch does not start another.
				if(!isMoreDataLoading&&state==ViewPager.SCROLL_STATE_IDLE){
					View view=listViews.get(imagePagerView.getCurrentItem());
					int tag=(Integer) view.getTag();
					if(imagePagerView.getCurrentItem()==(imagePagerView.getAdapter().getCount()-1)&&tag==1){
						if(!isCollect){
							getPageMoreData(false);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Shows a page's title and static icon and picks the vertical placement. Example: on a
	 * 1080x1920 screen a 400x800 post scales by 2.7 to 2160 px, which is at least the screen
	 * height, so it is top-aligned; a 540x300 post scales to 600 px and is centred.
	 */
	private void loadDefaultImage(View view,Image image){
		ImageView imageView=(ImageView) view.findViewById(R.id.item_image_page_image);
		ImageView playView=(ImageView) view.findViewById(R.id.item_image_page_play);
		TextView titleView=(TextView) view.findViewById(R.id.item_image_page_title);
		titleView.setText(image.des);
		boolean autoPlay=preferencesManager.getImageAutoPlay();
		// With auto-play off the play button replaces the spinner, so the user starts the GIF by
		// tapping it.
		if(!autoPlay){
			RoundProgressBar progressBar=(RoundProgressBar) view.findViewById(R.id.item_image_pager_loading_progressbar);
			progressBar.setVisibility(View.GONE);
			playView.setVisibility(View.VISIBLE);
		}
		RelativeLayout imgLayout=(RelativeLayout) view.findViewById(R.id.item_image_page_imgLayout);
		RelativeLayout mainLayout=(RelativeLayout) view.findViewById(R.id.item_image_page_mainLayout);
		mainLayout.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) mainLayout.getLayoutParams();
		LayoutParams params=(LayoutParams) imgLayout.getLayoutParams();
		RoundProgressBar bar=(RoundProgressBar) view.findViewById(R.id.item_image_pager_loading_progressbar);
		int height=getImageHeight(image.width, image.heigth);
		int screenHeight=dm.heightPixels;   
		if(height>=screenHeight){
			lp.gravity=Gravity.TOP;
		}else{
			lp.gravity=Gravity.CENTER;
		}
		imgLayout.setLayoutParams(params);
		// A non-null return is set at once; otherwise the imageLoaded(Drawable) callback sets it
		// when the icon arrives.
		Drawable drawable=asyncImageLoader.loadDrawable(HttpUrlConfig.getIconUrl(image.iconUrl), new ImageCallback() {
			
			@Override
			public void onError(Exception e) {
			}
			
			@Override
			public void imageLoaded(InputStream imageStream, String id) {
				
			}
			
			@Override
			public void imageLoaded(Bitmap imageBitmap, String id) {
				
			}
			
			@Override
			public void imageLoaded(byte[] imageByte, String id, ImageView iView) {
				
			}
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String id) {
				imageView.setImageDrawable(imageDrawable);
			}
			
			@Override
			public void imageLoaded(InputStream imageStream, String id,ImageView iView) {
			}
		}, false,false);
		if(drawable!=null){
			imageView.setImageDrawable(drawable);
		}
	}
	
	/**
	 * Turns a page into a tag-2 slot with its content hidden; moreHandler uses this on the
	 * placeholder so the ad can appear over it.
	 */
	private void loadEmptyView(View view){
		RelativeLayout mainLayout=(RelativeLayout) view.findViewById(R.id.item_image_page_mainLayout);
		view.setTag(2);
		mainLayout.setVisibility(View.GONE);
	}
	
	private void showEmptyView(View view){
		RelativeLayout mainLayout=(RelativeLayout) view.findViewById(R.id.item_image_page_mainLayout);
		mainLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds a tag-1 page for one post, with the image area sized to the post's scaled height and
	 * the icon set as background. The GIF is set later as the foreground drawable, so it draws
	 * over the icon.
	 */
	private void initPageViews(Image image) {
		if(image!=null){
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_image_page, null);
			view.setTag(1);
			RelativeLayout imgLayout=(RelativeLayout) view.findViewById(R.id.item_image_page_imgLayout);
			final ImageView imageView=(ImageView) imgLayout.findViewById(R.id.item_image_page_image);
			LayoutParams params=(LayoutParams) imgLayout.getLayoutParams();
			final RoundProgressBar progressBar=(RoundProgressBar) view.findViewById(R.id.item_image_pager_loading_progressbar);
			boolean autoPlay=preferencesManager.getImageAutoPlay();
			
			if(!autoPlay){
				progressBar.setVisibility(View.GONE);
			}
			params.height=getImageHeight(image.width, image.heigth);
			Drawable drawable=asyncImageLoader.loadDrawable(image.iconUrl, new ImageCallback() {
				
				@Override
				public void onError(Exception e) {
				}
				
				@Override
				public void imageLoaded(InputStream imageStream, String id) {
					
				}
				
				@Override
				public void imageLoaded(Bitmap imageBitmap, String id) {
				}
				
				@Override
				public void imageLoaded(byte[] imageByte, String id, ImageView iView) {
				}
				
				@Override
				public void imageLoaded(Drawable imageDrawable, String id) {
					imageView.setBackgroundDrawable(imageDrawable);
				}
				
				@Override
				public void imageLoaded(InputStream imageStream, String id,ImageView iView) {
				}
			}, false,false);
			if(drawable!=null){
				imageView.setBackgroundDrawable(drawable);
			}
			listViews.add(view);
		}
	}
	
	/**
	 * Sizes the last page for the given post; with reload true it also loads the icon and either
	 * starts the GIF or shows the play button, and with reload false the content waits for the
	 * user to settle on the page.
	 */
	private void initPageItemView(Image image,boolean reload){
		View view = listViews.get(listViews.size()-1);
		RelativeLayout relativeLayout=(RelativeLayout) view.findViewById(R.id.item_image_page_imgLayout);
		LayoutParams params=(LayoutParams) relativeLayout.getLayoutParams();
		params.height=getImageHeight(image.width, image.heigth);
		ImageView playView=(ImageView) view.findViewById(R.id.item_image_page_play);
		boolean autoPlay=preferencesManager.getImageAutoPlay();
		if(reload){
			loadDefaultImage(view, image);
			if(autoPlay){
				loadGifImage(image,listViews.get(listViews.size()-1));
			}else{
				playView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Restores the current page's content after an interstitial over it is closed: it makes the
	 * layouts visible, sizes the image and loads the icon plus GIF or play button.
	 */
	private void initPageAdItemView(Image image){
		View view = listViews.get(imagePagerView.getCurrentItem());
		RelativeLayout relativeLayout=(RelativeLayout) view.findViewById(R.id.item_image_page_imgLayout);
		relativeLayout.setVisibility(View.VISIBLE);
		RelativeLayout mainLayout=(RelativeLayout) view.findViewById(R.id.item_image_page_mainLayout);
		mainLayout.setVisibility(View.VISIBLE);
		LayoutParams params=(LayoutParams) relativeLayout.getLayoutParams();
		params.height=getImageHeight(image.width, image.heigth);
		ImageView playView=(ImageView) view.findViewById(R.id.item_image_page_play);
		boolean autoPlay=preferencesManager.getImageAutoPlay();
		loadDefaultImage(view,image);
		if(autoPlay){
			loadGifImage(image,listViews.get(imagePagerView.getCurrentItem()));
		}else{
			playView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Marks the last page as the end of the feed by hiding the image, play button and spinner and
	 * showing the end layout.
	 */
	private void initPageEndView(){
		View view = listViews.get(listViews.size()-1);
		ImageView imageView=(ImageView) view.findViewById(R.id.item_image_page_image);
		ImageView playView=(ImageView) view.findViewById(R.id.item_image_page_play);
		RoundProgressBar progressBar=(RoundProgressBar) view.findViewById(R.id.item_image_pager_loading_progressbar);
		RelativeLayout endLayout=(RelativeLayout) view.findViewById(R.id.item_image_pager_end_layout);
		imageView.setVisibility(View.GONE);
		playView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		endLayout.setVisibility(View.VISIBLE);
	}
	
	private void loadGifTitle(Image image,View view){
		TextView titleView=(TextView) view.findViewById(R.id.item_image_page_title);
		titleView.setText(image.des);
	}
	
	/**
	 * Loads and plays the GIF for one page: it releases the loader lock, sizes the image to screen
	 * width, shows the progress ring and downloads the file. The decoded GifDrawable then replaces
	 * the ring.
	 */
	private void loadGifImage(final Image image,final  View view){
		asyncImageLoader.unlock();
		loadGifTitle(image, view);
		RelativeLayout imgLayout=(RelativeLayout) view.findViewById(R.id.item_image_page_imgLayout);
		RelativeLayout mainLayout=(RelativeLayout) view.findViewById(R.id.item_image_page_mainLayout);
		mainLayout.setVisibility(View.VISIBLE);
		final FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) mainLayout.getLayoutParams();
		final LayoutParams params=(LayoutParams) imgLayout.getLayoutParams();
		final RoundProgressBar loadingProgressDialog=(RoundProgressBar) view.findViewById(R.id.item_image_pager_loading_progressbar);
		loadingProgressDialog.setProgress(0);
		loadingProgressDialog.setVisibility(View.VISIBLE);
		final ImageView playView=(ImageView) view.findViewById(R.id.item_image_page_play);
		playView.setVisibility(View.GONE);
		// Width is the screen width and height the post scaled to it, so the aspect ratio is kept.
		params.width=getImageWidth();
		int height=getImageHeight(image.width, image.heigth);
		params.height=height;
		int screenHeight=dm.heightPixels;   
		if(height>=screenHeight){
			lp.gravity=Gravity.TOP;
		}else{
			lp.gravity=Gravity.CENTER;
		}
		mainLayout.setLayoutParams(lp);
		imgLayout.setLayoutParams(params);
		final ImageView imageView=(ImageView) imgLayout.findViewById(R.id.item_image_page_image);
		imageView.setTag(image.id);
		// A download or decode that fails leaves the play button in place of the ring; a tap on it
		// tries again.
		asyncImageLoader.downloadImage(image,imageView,new DownloadImageCallback() {
			
			@Override
			public void progress(int progress) {
				loadingProgressDialog.setVisibility(View.VISIBLE);
				loadingProgressDialog.setProgress(progress);
			}
			
			@Override
			public void onError() {
				loadingProgressDialog.setVisibility(View.GONE);
				playView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onComplete(String path,ImageView iView) {
				try {
					GifDrawable drawable = new GifDrawable(path);
					iView.setImageDrawable(drawable);
					loadingProgressDialog.setVisibility(View.GONE);
					iView.setVisibility(View.VISIBLE);
					imgLayout.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
					// The file that failed to decode is deleted so the next tap on play downloads
					// it again.
					new File(path).delete();
					loadingProgressDialog.setVisibility(View.GONE);
					playView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Records read progress. Mode 1 stores the id when it is above the stored id minus 15 and
		// the post is not new; with a stored 100, id 90 is saved and id 80 is not. Mode 2 stores
		// hotPage unless it is more than one past the stored page; with 3 stored, page 4 is saved
		// and page 5 is not.
		if(currentOrder==1){
			int imageId=image.id;
			int readId=preferencesManager.getImageNewReadId();
			if(imageId>(readId-15)){
				if(!image.isNew){
					preferencesManager.saveImageNewReadId(imageId);
				}
			}
		}else if(currentOrder==2){
			int readHotPage=preferencesManager.getImageHotPage();
			if(hotPage>readHotPage+1){
			}else{
				preferencesManager.saveImageHotPage(hotPage);
			}
		}
	}
	
	/**
	 * After an interstitial closes, every page goes back to tag 1, so no page keeps its ad slot
	 * and the last page counts again for the load-more check.
	 */
	private void removeAdTag(){
		for (int i = 0; i < listViews.size(); i++) {
			View view = listViews.get(i);
			view.setTag(1);
		}
	}
	
	/**
	 * Creates a fresh interstitial and starts loading it. onNoAD and onADClosed each create and
	 * load a new one, so another ad is requested after a miss or after each close.
	 */
	private void loadGdtInterstitialAd(){
		iad = new InterstitialAD(ImagePagerActivity.this, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
		iad.setADListener(new AbstractInterstitialADListener() {

			@Override
			public void onADReceive() {
				isGdtAdReady=true;
				Log.i("onADReceive-------------", "onADReceive--------------");
			}

			@Override
			public void onNoAD(int arg0) {
				isGdtAdReady=false;
				loadGdtInterstitialAd();
				Log.i("onNoAD-------------", "onNoAD--------------");
			}

			@Override
			public void onADClosed() {
				removeAdTag();
				recommendIcon.setVisibility(View.GONE);
				loadGdtInterstitialAd();
				isGdtAdReady=false;
				// isAdShow is still true at close time only when the ad covered a page, so only
				// then is that page refilled with its post.
				if(isAdShow){
					initPageAdItemView(images.get(imagePagerView.getCurrentItem()));
				}
				Log.i("onADClosed-------------", "onADClosed--------------");
			}
		});
		iad.loadAD();
	}
	
	/**
	 * Creates the interstitial on first use without a listener, and returns the existing one
	 * otherwise.
	 */
	private InterstitialAD getIAD(){
		if (this.iad == null) {
			this.iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
		}
		return this.iad;
	}

	/**
	 * Empties the page list and resets the scroll fields.
	 */
	private void initPageData() {
		listViews.removeAll(listViews);
		pageViewCurrent = 0;
		pageScroll = true;
	}
	
	/**
	 * Scales a post to the screen width less a margin of dip2px(0) and returns the height.
	 * Example: 1080 px wide and a 540x300 post gives scale 2 and 600 px. A width of 0 divides to
	 * infinity in float, and the int cast then gives Integer.MAX_VALUE for a positive height.
	 */
	public int getImageHeight(float width,float height) {
		float px = SystemUtils.dip2px(this, 0);  
		int screenWeight=dm.widthPixels;
		float s = screenWeight - px;
		float scale=s/width;
		return (int) ((scale)*(height));
	}

	/**
	 * Pager adapter over the shared page list; the activity adds views to the list and then calls
	 * setListViews and notifyDataSetChanged.
	 */
	class ImagePageAdapter extends PagerAdapter {

		private ArrayList<View> listViews;
		private int size;

		public int getItemPosition(Object object){
			// POSITION_NONE makes the pager drop and re-create every page on each
			// notifyDataSetChanged, so views whose content changed are shown again.
			return POSITION_NONE;
		}
		
		public ImagePageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			// The count is a snapshot taken when the list is handed in, so later additions count
			// only after setListViews.
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {
			return size;
		}

		/**
		 * Removes the page view from the pager when it leaves the pager's kept range.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		/**
		 * Adds the prebuilt view for this position instead of inflating one. A tap on the image
		 * closes the activity, and the play button starts the GIF on the page the pager currently
		 * shows.
		 */
		public Object instantiateItem(View arg0, final int arg1) {
			View v=listViews.get(arg1);
			((ViewGroup) arg0).addView(v, 0);
			
			final View playView=v.findViewById(R.id.item_image_page_play);
			
			ImageView iv_image = (ImageView)v. findViewById(R.id.item_image_page_image);
			iv_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImagePagerActivity.this.finish();
				}
			});
			
			// Placeholder pages have no post yet, so they get no play handler.
			if(images.size()>arg1){
				final Image image=images.get(arg1);
				playView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadGifImage(image,listViews.get(imagePagerView.getCurrentItem()));
						playView.setVisibility(View.GONE);
					}
				});
			}
			
			return listViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.image_pager_menu){
			showMenu();
		}
	}

	/**
	 * Screen width less the same dip2px(0) margin that getImageHeight uses.
	 */
	public int getImageWidth() {
		int screenWeight=dm.widthPixels;
		float px = SystemUtils.dip2px(this, 0);  
		return (int) (screenWeight-px);
	}
	
	/**
	 * Builds the title popup. The BitmapDrawable background lets outside touches dismiss it, and
	 * dismissing restores full window brightness. Back closes the activity.
	 */
	private void initPopupWindow(){
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_image_paper_title, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.update();
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				lp.alpha = 1f;
				ImagePagerActivity.this.getWindow().setAttributes(lp);
			}
		});
		LinearLayout backLayout=(LinearLayout) view.findViewById(R.id.dialog_image_paper_back);
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImagePagerActivity.this.finish();
			}
		});
		
		ImageView moreView=(ImageView) view.findViewById(R.id.dialog_image_paper_more);
		moreView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
	}
	
	/**
	 * Toggles the title popup and dims the window to 0.4 while it shows; it does not open while an
	 * interstitial is on screen and is drawn 480 px to the right of the title bar.
	 */
	private void showPopupWindow(){
		if(popupWindow!=null){
			if(!popupWindow.isShowing()&&!isAdShow){
				popupWindow.showAsDropDown(titleLayout, 480, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.4f;
				getWindow().setAttributes(lp);
			}else{
				popupWindow.dismiss();
			}
		}
	}
	
	/**
	 * Share dialog for the current post. The user's text is put before the post's description with
	 * "//" only when it is not blank and the title view is visible; e.g. "haha" gives "haha//"
	 * plus the description, then the share suffix is added.
	 */
	private void showSinaShareDialog(){
		final Image image=images.get(imagePagerView.getCurrentItem());
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_image_share, null);
		final Dialog dialog=new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		final TextView titleView=(TextView) view.findViewById(R.id.dialog_image_share_title);
		final EditText desView=(EditText) view.findViewById(R.id.dialog_image_share_des);
		final ImageView iconView=(ImageView) view.findViewById(R.id.image_share_icon);
		loadSinaShareIcon(iconView,HttpUrlConfig.getIconUrl(image.iconUrl));
		view.findViewById(R.id.dialog_image_share_send).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String imageTitle=image.des;
				String userEditTitle=desView.getText().toString();
				if(userEditTitle!=null&&!"".equals(userEditTitle.trim())&&(titleView.getVisibility()==View.VISIBLE)){
					imageTitle=userEditTitle+"//"+imageTitle;
				}
				imageTitle=imageTitle+SystemUtils.getShareDes();
				SinaWbManager sinaWbManager=new SinaWbManager(ImagePagerActivity.this, image, imageTitle);
				sinaWbManager.sendImage();
			}
		});
		view.findViewById(R.id.dialog_image_share_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window=dialog.getWindow();
		WindowManager.LayoutParams lp=window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width=LayoutParams.MATCH_PARENT;
		lp.height=LayoutParams.WRAP_CONTENT;
		dialog.show();
	}
	
	/**
	 * Shares the cached GIF file. If it is not cached yet, it is downloaded on a new thread into
	 * the image cache path first, in 1024-byte chunks, and shared on the UI thread once the copy
	 * finished. A file that cannot be written or a copy that fails is deleted and nothing is shared.
	 */
	private void moreShare(final Image image){
		// Sharing needs external storage mounted, because the GIF is shared as a file path.
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			final String imageUrl=image.imageUrl;
			FileUtils fileUtils=new FileUtils();
			// The cache file is named from the image URL with ImageUtil.getImageFileName, the same
			// path the download button copies from.
			final File f=new File(fileUtils.getImagePath()+ImageUtil.getImageFileName(imageUrl));
			if (f.exists()) {
				String s=image.des+SystemUtils.getShareDes();
				SystemUtils.shareMsg(ImagePagerActivity.this, "整人专家分享", s, s, f.getPath());
			} else {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						InputStream i = null;
						try {
							i = HttpManager.getRequest(imageUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (i != null) {
							try {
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
							byte[] buffer = new byte[1024];
							int byteread = 0;
							// A file that could not be opened for writing counts as a failed copy,
							// so the loop does not run.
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
						
							// The share runs on the UI thread only if the file still exists, which
							// a failed copy rules out.
							if (f.exists()) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										String s=image.des+SystemUtils.getShareDes();
										SystemUtils.shareMsg(ImagePagerActivity.this, "整人专家分享", s, s, f.getPath());
									}
								});
							}
						}
					}
				}).start();
			}
		}else{
			ToastManager.showShortToast(ImagePagerActivity.this, "分享失败，SD卡不存在");
		}
	}
	
	/**
	 * Tells the user to log in; "登录" opens the login screen and "取消" closes the dialog.
	 */
	private void logonDialog(){
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_dialog, null);
		final Dialog dialog=new Dialog(this, R.style.dialog);
		TextView dialogText1 = (TextView) view.findViewById(R.id.dialog_text1);
		dialogText1.setText("该功能需要登录后使用");
		TextView dialogText3 = (TextView) view.findViewById(R.id.dialog_text3);
		dialogText3.setText("登录");
		dialogText3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtils.startActivity(ImagePagerActivity.this, UserLoginActivity.class, null);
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
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		dialog.show();
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			titleLayout.setVisibility(View.VISIBLE);
			isTitleShow=true;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			endGesture();
			break;
		}
		return false;
	}
	
	/**
	 * Sets the share dialog icon as a background, at once when loadDrawable returns one and
	 * otherwise from the callback.
	 */
	private void loadSinaShareIcon(final ImageView imageView,String iconUrl){
		Drawable drawable=asyncImageLoader.loadDrawable(iconUrl, new ImageCallback() {
			
			@Override
			public void onError(Exception e) {
			}
			
			@Override
			public void imageLoaded(InputStream imageStream, String id) {
				
			}
			
			@Override
			public void imageLoaded(Bitmap imageBitmap, String id) {
			}
			
			@Override
			public void imageLoaded(InputStream imageStream, String id,
					ImageView iView) {
			}
			
			@Override
			public void imageLoaded(byte[] imageByte, String id, ImageView iView) {
			}
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String id) {
				imageView.setBackgroundDrawable(imageDrawable);
			}
		}, false,false);
		if(drawable!=null){
			imageView.setBackgroundDrawable(drawable);
		}
	}
	
	/**
	 * Cancels any pending hide before queuing a new one, so only the latest touch-up counts.
	 * Example: touch-ups at 0 s and 3 s hide the title at 7 s.
	 */
	private void endGesture() {
		disHandler.removeMessages(1);
		disHandler.sendEmptyMessageDelayed(1, 4000);
	}
	
	 /**
	  * Fades the title bar out when the countdown ends, unless the menu dialog is showing; in that
	  * case it stays until a later countdown ends.
	  */
	 private Handler disHandler = new Handler() {     
	        public void handleMessage(Message msg) {     
	            if(isTitleShow){  
	            	if(shareDialog==null){
	            		isTitleShow=false;
	            		fadeOutInfo(titleLayout);	
	            	}else if(!shareDialog.isShowing()){
	            		isTitleShow=false;
	            		fadeOutInfo(titleLayout);
	            	}
	            }     
	        }
	    };  
	
	/**
	 * Toggles the bottom menu for the current post; nothing opens when the current page has no
	 * post data, as on a placeholder.
	 */
	private void showMenu(){
		if(shareDialog!=null&&shareDialog.isShowing()){
			shareDialog.dismiss();
		}else if(images.size()>imagePagerView.getCurrentItem()){
			final Image image=images.get(imagePagerView.getCurrentItem());
			 View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_paper_more, null);
				shareDialog = new Dialog(this,R.style.dialog);
				shareDialog.setContentView(view);
				shareDialog.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						endGesture();
					}
				});
				TextView cancelView=(TextView) view.findViewById(R.id.dialog_share_cancel);
				final TextView dingView=(TextView) view.findViewById(R.id.dialog_image_papermore_ding_text);
				dingView.setText("赞 "+image.ding);
				final ImageView collectView=(ImageView) view.findViewById(R.id.dialog_image_more_view);
				final TextView collectTextView=(TextView) view.findViewById(R.id.dialog_image_more_text);
				if(image.collected==0){
					collectView.setImageDrawable(getResources().getDrawable(R.drawable.btn_collect));
					collectTextView.setText("收藏");
				}else if(image.collected==1){
					collectView.setImageDrawable(getResources().getDrawable(R.drawable.btn_collect_on));
					collectTextView.setText("已收藏");
				}
				
				view.findViewById(R.id.dialog_image_paper_more_wxfriend).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						weixinManager.sendImageToWXFriend(image);
						shareDialog.dismiss();
					}
				});
				
				view.findViewById(R.id.dialog_image_paper_more_wxpyq).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						weixinManager.sendImageToPYQ(image);
						shareDialog.dismiss();
					}
				});
				
				view.findViewById(R.id.dialog_image_paper_more_sina).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSinaShareDialog();
						shareDialog.dismiss();
					}
				});
				
				view.findViewById(R.id.dialog_image_paper_more).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						moreShare(image);
						shareDialog.dismiss();
					}
				});
				
				view.findViewById(R.id.dialog_image_paper_more_ding).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 点赞
						if(!image.hasDing){
							ToastManager.showShortToast(ImagePagerActivity.this, "赞+1");
							dingView.setText("赞 "+(image.ding+1));
							HttpParameters parameters = new HttpParameters();
							parameters.put("type",1);
							parameters.put("id",image.id);
							String url=HttpUrlConfig.getImageDing();
							AsyncKusoRunner.requestAsync(url, "POST", new RequestListener() {
								
								@Override
								public void onError(Exception e) {
								}
								
								@Override
								public void onComplete(String response) {
								}
							}, parameters);
							image.hasDing=true;
						}else{
							ToastManager.showShortToast(ImagePagerActivity.this, "你也不能老顶啊!");
						}
					}
				});
				
				view.findViewById(R.id.dialog_image_paper_more_collect).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int userId=preferencesManager.getUserId();
						// A user id of -1 means no one is logged in, so collecting asks for login
						// first.
						if(userId==-1){
							logonDialog();
						}else{
							int collected=image.collected;
							HttpParameters parameters=new HttpParameters();
							parameters.put("user_id", userId);
							parameters.put("image_id", image.id);
							String url=HttpUrlConfig.getImageCollectUrl();
							// Flips collected between 0 and 1, updates the icon, text and post at
							// once, and sends the new value.
							if(collected==0){
								parameters.put("collected",1);
								collectView.setImageDrawable(getResources().getDrawable(R.drawable.btn_collect_on));
								collectTextView.setText("已收藏");
								ToastManager.showShortToast(ImagePagerActivity.this, "收藏成功");
								image.collected=1;
							}else if(collected==1){
								parameters.put("collected",0);
								collectView.setImageDrawable(getResources().getDrawable(R.drawable.btn_collect));
								collectTextView.setText("收藏");
								ToastManager.showShortToast(ImagePagerActivity.this, "取消收藏");
								image.collected=0;
							}
							AsyncKusoRunner.requestAsync(url, "POST", new RequestListener() {
								
								@Override
								public void onError(Exception e) {
								}
								
								@Override
								public void onComplete(String response) {
								}
							}, parameters);
						}
					}
				});
				
				// Copies the GIF from the image cache into the download folder; a post never
				// played or shared has no cached file, so the download reports failure.
				view.findViewById(R.id.dialog_image_paper_more_download).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FileUtils fileUtils=new FileUtils();
						String downPath=fileUtils.getDownloadPath();
						String imagePath=fileUtils.getImagePath();
						File file=new File(imagePath+ImageUtil.getImageFileName(image.imageUrl));
						File newFile=new File(downPath+ImageUtil.getImageFileName(image.imageUrl));
						if(file!=null&&file.exists()){
							try {
								fileUtils.copyFile(file.getPath(), newFile.getPath());
								String toast="已下载到"+newFile.getPath();
								ToastManager.showLongToast(ImagePagerActivity.this, toast);
							} catch (Exception e) {
								ToastManager.showShortToast(ImagePagerActivity.this, "下载失败");
								e.printStackTrace();
							}
						}else{
							ToastManager.showShortToast(ImagePagerActivity.this, "下载失败");
						}
					}
				});
				
				Window win = shareDialog.getWindow();
				WindowManager.LayoutParams lp = win.getAttributes();
				win.setGravity(Gravity.BOTTOM);
				win.setWindowAnimations(R.style.dialog_animition);
				lp.width=LayoutParams.MATCH_PARENT;
				lp.height=LayoutParams.WRAP_CONTENT;
				shareDialog.setCanceledOnTouchOutside(true);
				shareDialog.show();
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
	
	/**
	 * Starts the exit animation and sets the view invisible, so it keeps its space in the layout.
	 */
	private void fadeOutInfo(View view) {
		view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.player_title_exit));
		view.setVisibility(View.INVISIBLE);
	}
	
	 /**
	  * Builds views from the result of getPageMoreData. On success the waiting last page becomes
	  * the first new post: a fresh placeholder is marked tag 2 with its content hidden, so an ad
	  * can show over it, and each further post gets its own page. On failure the last page shows a
	  * retry layout.
	  */
	 Handler moreHandler=new Handler(){
		public void handleMessage(Message msg) {
			if(images.size()>0){
			isMoreDataLoading=false;
			int state=msg.getData().getInt("state");
			boolean reload=msg.getData().getBoolean("reload");
			boolean isEnd=msg.getData().getBoolean("is_end");
			if(state==1){
				if(!isEnd){
					ArrayList<Image> list=(ArrayList<Image>) msg.getData().getSerializable("images");
					if(!reload){
						loadEmptyView(listViews.get(listViews.size()-1));
					}else{
						showEmptyView(listViews.get(listViews.size()-1));
					}
					// images was extended before this message was sent, so the last view's index
					// names the first new post. Example: 20 posts and 21 views with 10 new posts
					// give images[20] for the placeholder, then 9 more views for 30 in all.
					initPageItemView(images.get(listViews.size()-1), reload);
					// The loop starts at 1 because the first new post already uses the placeholder
					// page.
					for (int i=1;i<list.size();i++) {
						initPageViews(list.get(i));
					}
					imagePageAdapter.setListViews(listViews);
					imagePageAdapter.notifyDataSetChanged();
				}else{
					initPageEndView();
				}
			}else if(state==0){
				View view = listViews.get(listViews.size()-1);
				final RelativeLayout imgLayout=(RelativeLayout) view.findViewById(R.id.item_image_page_imgTitleLayout);
				final RoundProgressBar loadingProgressBar=(RoundProgressBar) view.findViewById(R.id.item_image_pager_loading_progressbar);
				loadingProgressBar.setVisibility(View.GONE);
				imgLayout.setVisibility(View.GONE);
				final RelativeLayout errorLayout=(RelativeLayout) view.findViewById(R.id.item_image_pager_net_error_layout);
				errorLayout.setVisibility(View.VISIBLE);
				errorLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						imgLayout.setVisibility(View.VISIBLE);
						loadingProgressBar.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
						getPageMoreData(true);
					}
				});
			}
			}
		};
	};
	
	Handler adHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			int code=msg.getData().getInt("code");
			// When the ad request fails, the appended page is used for the next batch of posts
			// instead.
			if(code==0){
				getPageMoreData(false);
			}else{
				InterstitialAd ad=(InterstitialAd) msg.getData().getSerializable("ad");
				String imageUrl=ad.imageUrl;
				LinearLayout layout=(LinearLayout) listViews.get(listViews.size()-1).findViewById(R.id.item_image_page_adLayout);
			}
		};
	};
	
	
	public interface ShareImageListener{
		public void onComplete(int code);
	}
	
	/**
	 * Removes only the first tag-2 page, and stops at once so the loop does not go on over the
	 * changed list.
	 */
	private void removeAdView(){
		for (int i = 0; i < listViews.size(); i++) {
			View view = listViews.get(i);
			if((Integer)view.getTag()==2){
				listViews.remove(view);
				break;
			}
		}
	}
	/**
	 * Blocking HTTP GET, so it has to run off the UI thread. It returns false only for status 500;
	 * any other status and any exception give true.
	 */
	public boolean isOpen() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url_isOpen);
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 500) {
                return false;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }
	 /**
	  * Joins the base, "param=" and a comma list of the coop id, ad mode, IMSI, IMEI, device model
	  * and network type, then "&ver=" and the version.
	  */
	 public String getURL(int mode) {
			String url = "";
			url = url_base + "param=" 
					+ cooid + "," + mode+","+ Util.getIMSI(this)+","+
					Util.getImei(this)+","+Build.MODEL+","+Util.getNetworkType(this)+ "&ver=" +
					version ;

			return url;
		}
	 /**
	  * Static, so the last state read is shared by every instance of this activity.
	  */
	 private static boolean isOpens = true;
		// 查看开关的状态
		public void requstOpenState() {
			// Runs the blocking isOpen on a new thread and posts the label change to bt_open's UI
			// queue.
			new Thread() {
				@Override
				public void run() {
					
					isOpens= isOpen();
					bt_open.post(new Runnable() {

						@Override
						public void run() {
							if (isOpens) {
								bt_open.setText("广告状态 ：开");
							} else {
								bt_open.setText("广告状态 ：关");
							}
						}
					});
				}
			}.start();

		}
		private class InitPageHandler extends Handler{
		
			public void handleMessage(Message msg) {
				msg.getData().getInt("code");
			};
		};
}
