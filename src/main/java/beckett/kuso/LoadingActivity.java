/*
 * Splash screen that shows a full-screen opening ad and then hands off to MainActivity, passing on
 * the from_notice flag it was started with. onCreate attaches a SplashAd to adViewLayout, fetches
 * the ad settings into PreferencesManager and clears the image cache on another thread. The exit
 * takes one of two paths. The ad's dismiss callback goes through jumpWhenCanClick, which shares
 * the canJumpImmediately flag with onPause and onResume so the jump waits until the activity is in
 * front. If the ad fails, countDownStart runs a six-step countdown and launches MainActivity
 * itself.
 */
package beckett.kuso;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beckett.kuso.admanager.Ad;
import beckett.kuso.admanager.AdParser;
import beckett.kuso.admanager.MyOpenAd;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.jsonparser.KusoJsonParser;
import beckett.kuso.net.AsyncImageLoader;
import beckett.kuso.net.AsyncKusoRunner;
import beckett.kuso.net.HttpManager;
import beckett.kuso.net.HttpParameters;
import beckett.kuso.net.HttpUrlConfig;
import beckett.kuso.net.RequestListener;
import beckett.kuso.system.FileUtils;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.ToastManager;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity  implements View.OnClickListener {

	private static final String TAG = "SPLASH_ACTIVITY";
	
	private DisplayMetrics dm;
	private PreferencesManager preferencesManager;
	private LinearLayout adViewLayout;
	private AdParser adParser;
	private TextView nubmerTextView;
	/**
	 * Seconds left on the fallback countdown. countDownStart shows it and lowers it once per
	 * second, and it reaches MainActivity when it hits 0.
	 */
	private int countDown = 6;
	/**
	 * Read once from the launching intent and forwarded unchanged to MainActivity on every exit
	 * path.
	 */
	private boolean fromNotice ;
	private AsyncImageLoader imageLoader;
	private KusoJsonParser jsonParser;
	private ImageView iv_localAd,bottomView;//本地广告图片、启动页底部广告图片


	
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must run before setContentView, because window features cannot be requested once content
	    // is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    setContentView(R.layout.loading);
	    fromNotice = getIntent().getBooleanExtra("from_notice", false);
	    preferencesManager = new PreferencesManager(this);
	    jsonParser = new KusoJsonParser(this);
	    imageLoader = new AsyncImageLoader();
	    adParser = new AdParser();
	    dm = new DisplayMetrics();
	    // dm is what getImageWidth and getImageHeight read, so it has to be filled here before
	    // either is called.
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    nubmerTextView = (TextView)findViewById(R.id.loading_number);
	    iv_localAd = (ImageView) findViewById(R.id.iv_localad);
	    bottomView = (ImageView) findViewById(R.id.loading_bottom_img);
	    
	    preferencesManager.getIsInstalled();
	    RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout1);
	    adViewLayout = (LinearLayout)findViewById(R.id.loading_adview_layout);
	    preferencesManager.getUseTimes();
	    	adViewLayout.setVisibility(View.VISIBLE);
	    	showBaiduOpenAd();
	    
	  	// The reply is only stored in preferences and is not used on this screen. parserAd never
	  	// returns null, so a key missing from the reply stores 0 or null.
	  	AsyncKusoRunner.requestAsync(HttpUrlConfig.getNewAdUrl(), "POST", new RequestListener() {
			@Override
			public void onError(Exception e) {
			}
			@Override
			public void onComplete(String result) {
				System.out.println(result);
				Ad ad = adParser.parserAd(result);
				preferencesManager.saveOpenScreenType(ad.openScreenType);
				preferencesManager.saveOpenScreenUrl(ad.openScreenAdUrl);
				preferencesManager.saveAdShow(ad.adShow);
				preferencesManager.saveBannerAdType(ad.bannerAdType);
			}
		}, new HttpParameters());	
	  	
	  	// Runs on its own thread so onCreate does not wait for the cache to be cleared.
	  	new Thread(new Runnable() {
			
			@Override
			public void run() {
				FileUtils.clearImageCache();
			}
		}).start();
	}
	  
		@Override
		protected void onRestart() {
			super.onRestart();
			// Resumes the hand-off only when waitingOnRestart has been set; otherwise returning to
			// the screen is handled by onResume.
			if (waitingOnRestart) {
			jumpWhenCanClick();
			}
		}
		
		/**
		 * Builds the listener that decides what follows the splash ad, then attaches SplashAd to
		 * adViewLayout. A dismissal goes through jumpWhenCanClick, and a failure falls back to the
		 * countdown.
		 */
		private void showBaiduOpenAd() {
			SplashAdListener listener = new SplashAdListener() {

				@Override
				@SuppressLint("ResourceAsColor")
				public void onAdDismissed() {
					Log.i("RSplashActivity", "onAdDismissed");
					jumpWhenCanClick();// 跳转至您的应用主界面
				}

				@Override
				@SuppressLint("ResourceAsColor")
				public void onAdFailed(String arg0) {
					// Failure is the only path that starts the countdown, so a working ad never
					// shows the number ticking. The layout then shows a built-in image, and a tap
					// on it opens a download page in the browser.
					countDownStart();
					adViewLayout.setBackgroundResource(R.drawable.open_ad);
					adViewLayout.setOnClickListener(new View.OnClickListener() {
			    			
			    			@Override
			    			public void onClick(View v) {
			    				SystemUtils.startBrowser(LoadingActivity.this, "http://203.0.113.10:8080/zhbServlet/app_down.jsp");
			    			}
			    		});
				}

				@Override
				public void onAdPresent() {
					Log.i("RSplashActivity", "onAdPresent");
					// Hides the bottom image once the ad is on screen.
					bottomView.setVisibility(View.GONE);
				}

				@Override
				public void onAdClick() {
					Log.i("RSplashActivity", "onAdClick");
				}
				
			};
			String adPlaceId = "YOUR_BAIDU_AD_PLACE_ID"; 
			new SplashAd(this, adViewLayout, listener, adPlaceId, true);
		}
		
	    private void showGdtOpenAd(){
	    	
			
	    }
	    
	    /**
	     * The parsed MyOpenAd is passed through myOpenAdHandler, so the view work happens on that
	     * handler's thread and not in the network callback.
	     */
	    private void showMyOpenAd() {
	    	HttpParameters parameters = new HttpParameters();
	        AsyncKusoRunner.requestAsync(HttpUrlConfig.getMyOpenAdUrl(), "POST", new RequestListener() {
				
				@Override
				public void onError(Exception e) {
				}
				
				@Override
				public void onComplete(String response) {
					MyOpenAd myOpenAd = jsonParser.getMyOpenAd(response);
					Message msg = new Message();
					msg.getData().putSerializable("my_open_ad", myOpenAd);
					myOpenAdHandler.sendMessage(msg);
				}
			}, parameters);
		}
	    
	    /**
	     * Makes no random choice; it only delegates to showBaiduOpenAd.
	     */
	    private void showRandomAd(){
	    	showBaiduOpenAd();
	    }

		/**
		 * Created during field initialisation, so it is bound to the thread that builds the
		 * activity, which is the main thread. That is why handleMessage may create and change
		 * views.
		 */
		private Handler myOpenAdHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				final ImageView imageView = new ImageView(LoadingActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				final MyOpenAd openAd = (MyOpenAd) msg.getData().get("my_open_ad");
				// The ImageView is added right away and gets its drawable only when loading
				// succeeds. A failed load leaves an empty view in the layout.
				imageLoader.loadDrawable(HttpUrlConfig.getOpenIconUrl(openAd.iconUrl), new AsyncImageLoader.ImageCallback() {
					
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
					public void imageLoaded(byte[] bs, String imageUrl, ImageView view) {
						
					}
					
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
						bottomView.setVisibility(View.GONE);
					}
					
					@Override
					public void imageLoaded(InputStream is, String imageUrl, ImageView view) {
						
					}
				}, false, false);
				adViewLayout.addView(imageView);
				adViewLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// openType 1 表示直接下载 app
						if(openAd.openType == 1){
							HttpManager.downloadApp(openAd.url, LoadingActivity.this);
							ToastManager.showShortToast(LoadingActivity.this, "开始下载");
						}else{
							// Any other openType opens the url with a VIEW intent, and a null url
							// makes the tap do nothing.
							if(openAd.url != null){
								Intent intent = new Intent();  
								intent.setAction("android.intent.action.VIEW");    
								Uri content_url = Uri.parse(openAd.url);   
								intent.setData(content_url);  
								startActivity(intent);
							}
						}
					}
				});
			}
		};


	
	/**
	 * Each call shows the current value, then either launches MainActivity at 0 or schedules one
	 * more call a second later. Example: starting from 6, the screen shows 6, 5, …, 0, and
	 * MainActivity starts about six seconds after the first call.
	 */
	private void countDownStart(){
		// After the first tick this method runs on a Timer thread, so the text update is posted to
		// the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				nubmerTextView.setText(String.valueOf(countDown));
			}
		});
		if(countDown == 0){
			Bundle bundle = new Bundle();
			bundle.putBoolean("from_notice", fromNotice);
			SystemUtils.startActivity(this, MainActivity.class, bundle);
			finish();
		}else{
			// A new daemon Timer is made for each tick, and the task cancels it, so each Timer
			// fires exactly once.
			final Timer timer = new Timer(true);
			TimerTask tt = new TimerTask(){

				@Override
				public void run() {
					timer.cancel();
					countDown -=1;
					countDownStart();
				}
			};
			timer.schedule(tt, 1000);
		}
	}

	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
			// Opens a fixed store page. If no app can handle the link, it skips straight to
			// MainActivity.
			case R.id.layout2 :
				try{
					Intent intent = new Intent();  
					intent.setAction(Intent.ACTION_VIEW);  
					Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=lhw.ijoke");  
					intent.setData(content_url);  
					startActivity(intent);  
				}
				catch(ActivityNotFoundException e){
					
					SystemUtils.startActivity(LoadingActivity.this, MainActivity.class, null);
					finish();
				}

			default:
				break;
		}
	}

	@Override
	public void onStop(){
		super.onStop();
	}
		/**
		 * Screen width minus an inset of 0 dp converted to pixels.
		 */
		public int getImageWidth(){
			int screenWeight = dm.widthPixels;
			float px = SystemUtils.dip2px(this, 0);
			return (int)(screenWeight - px);
		}
		/**
		 * Returns the height that keeps a width×height image's aspect ratio when it is stretched
		 * to the available width. Example with no inset on a 1080-px-wide screen: width 540 and
		 * height 300 give scale 2.0, so it returns 600.
		 */
		public int getImageHeight(float width, float height){
			float px = SystemUtils.dip2px(this, 0);
			int screenWeight = dm.widthPixels;
			float s = screenWeight - px;
			float scale = (s/width);
			return (int)(scale*height);
		}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean waitingOnRestart = false;
	
	/**
	 * Starts MainActivity only if canJumpImmediately is already true; otherwise it just sets the
	 * flag. onResume sets the flag and onPause clears it. A dismissal while the activity is in
	 * front therefore jumps at once. A dismissal that arrives while the activity is paused, such
	 * as after tapping the ad, only arms the flag, and the next onResume completes the jump.
	 */
	private void jumpWhenCanClick() {
	 Log.d("test", "this.hasWindowFocus():" + this.hasWindowFocus());
	 if (this.canJumpImmediately) {
	 
	 startActivity(new Intent(this, MainActivity.class).putExtra("from_notice", fromNotice));
	 
	 this.finish();
	 }
	 else {
	 
	 this.canJumpImmediately = true;
	 }
	 
	 
	 }
	 @Override
	 protected void onPause() {
	 
	 super.onPause();
	 // Clearing the flag makes a dismissal that arrives while paused wait for onResume.
	 this.canJumpImmediately = false;
	 }

	/**
	 * Unconditional hand-off, the same as the jump branch of jumpWhenCanClick.
	 */
	private void jump() {
		startActivity(new Intent(this, MainActivity.class).putExtra("from_notice", fromNotice));
		finish();
	}
	

	/**
	 * True while the activity is in front, or while a jump is pending.
	 */
	public boolean canJumpImmediately = false;
	@Override
	protected void onResume() {
	 
	 super.onResume();
	 // A jump that was armed while paused is carried out here, once the activity is visible again.
	 if (this.canJumpImmediately) {
	 this.jumpWhenCanClick();
	 }
	 this.canJumpImmediately = true;
	 }
	 
		// 显示本地广告
		private void showLocalAd() {
			// Replaces the SDK container and the bottom image with the local ad image, and a tap
			// on it opens a fixed page in the browser.
			adViewLayout.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
			iv_localAd.setVisibility(View.VISIBLE);
			iv_localAd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SystemUtils.startBrowser(LoadingActivity.this, "http://a.app.qq.com/o/simple.jsp?pkgname=cn.lhw.game2048");
					Log.i("show_localhost_dddd", "show_localhost_dddd");
				}
			});
		} 
}
