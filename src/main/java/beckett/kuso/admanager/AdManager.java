/*
 * Shows a bottom banner in a caller's RelativeLayout, picking at random between a built-in image
 * ad and an SDK BannerView. When the SDK banner loads, a close button appears. Closing it destroys
 * the banner, hides the layout and starts ReshowTask, which counts reShowTime down from 30 once
 * per second. When the count ends, handler calls showGdtBannerAd again with the saved layout and
 * context. releaseBannerTask stops this cycle and frees the banner.
 */
package beckett.kuso.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import beckett.kuso.R;
import beckett.kuso.system.SystemUtils;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.Timer;
import java.util.TimerTask;

public class AdManager {

	public static final int OPEN_SCREEN_AD_GDT = 1;
	public static final int OPEN_SCREEN_AD_BAIDU = 2;
	public static final int OPEN_SCREEN_AD_MYAD = 3;
	public static final int OPEN_SCREEN_AD_RANDOM = 4;
	
	public static final int INTERSTITIAL_AD_GDT = 1;
	public static final int INTERSTITIAL_AD_BAIDU = 2;
	public static final int INTERSTITIAL_AD_MYAD = 3;
	public static final int INTERSTITIAL_AD_MYRECOMMENDAD = 4;
	
	/**
	 * Seconds until a closed banner is shown again. It is reset to 30 on each close and counted
	 * down by ReshowTask.
	 */
	private int reShowTime = 30;
	private Context mContext;
	private Activity activity;
	private RelativeLayout bannerLayout;
	private Timer timer = new Timer();
	private BannerView bv;
	public AdManager(Activity activity){
		this.activity=activity;
	}
	
	
	public void showGdtOpenScreenAd(){
		
	}
	
	public void showBaiduOpenScreenAd(){
		
	}
	
	public void showMyOpenScreenAd(){
		
	}
	
	public void showMyRecommendOpenScreenAd(){
		
	}
	
	/**
	 * Built when AdManager is constructed, so its messages run on that thread. ReshowTask posts
	 * here instead of touching views from the Timer thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showGdtBannerAd(bannerLayout, mContext);
		}
	};
	public void showGdtBannerAd(final RelativeLayout adLayout, final Context context) {
		this.bannerLayout = adLayout;
		bannerLayout.setVisibility(View.VISIBLE);
		// Math.random() falls in [0,1), so x is 0 or 1 with equal odds. In the image branch y is
		// 0, 1 or 2, so the first image shows a third of the time and the second image two thirds.
		int x = (int) (Math.random()*2);//0或1
		 final ImageView iv_ad_close = (ImageView) bannerLayout.findViewById(R.id.iv_ad_close);
		 final  ImageView iv_ad_close_img = (ImageView) bannerLayout.findViewById(R.id.iv_ad_close_img);
		 final LinearLayout adView = (LinearLayout) bannerLayout.findViewById(R.id.ll_ad);
			if(x ==0){//显示图片
				int y = (int) (Math.random()*3);
				if(y==0){
					adView.setBackgroundResource(R.drawable.ad_bottom_vpn);
				}else {
					adView.setBackgroundResource(R.drawable.ad_aiqiyi);
				}
				iv_ad_close_img.setVisibility(View.GONE);
				adView.setClickable(true);
				adView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SystemUtils.startBrowser(context, "http://203.0.113.10:8080/zhbServlet/app_down.jsp");
					}
				});
				
				
			}else {//显示广点通
				
				// Stops any earlier reshow countdown, so an old one cannot rebuild a banner on top
				// of this one.
				if(timer!=null){
					timer.cancel();
					timer=null;
					}
				
				// Saved for handler, which needs it to rebuild the banner. Only this branch wires
				// the close button, so mContext is always set before ReshowTask can fire.
				mContext=context;
				bv = new BannerView(activity, ADSize.BANNER, Constants.GDTAPPId, Constants.GDTBannerId);
				bv.setRefresh(30);
				adLayout.setClickable(false);
				bv.setADListener(new AbstractBannerADListener() {
					// With no SDK ad, it falls back to the first built-in image, using the same
					// browser link as the image branch.
					@Override
					public void onNoAD(int arg0) {
						//使用图片
						adView.setBackgroundResource(R.drawable.ad_bottom_vpn);
						adView.setClickable(true);
						iv_ad_close_img.setVisibility(View.GONE);
						adView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								SystemUtils	.startBrowser(context, "http://203.0.113.10:8080/zhbServlet/app_down.jsp");
							}
						});
						
					}
					@Override
					public void onADReceiv() {
						adView.setBackgroundColor(activity.getResources().getColor(R.color.common_bg_color));
						iv_ad_close.setVisibility(View.VISIBLE);
						iv_ad_close_img.setVisibility(View.VISIBLE);
						adLayout.setClickable(false);
					}
				});
				
				// A close tears down this banner and schedules the reshow: 30 ticks one second
				// apart, so the banner returns after about 30 s.
				iv_ad_close.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							adView.removeAllViews();
						bv.destroy();
						bv=null;
						iv_ad_close.setVisibility(View.GONE);
						iv_ad_close_img.setVisibility(View.GONE);
						bannerLayout.setVisibility(View.GONE);
						reShowTime = 30;
						timer = new Timer();
						timer.schedule(new ReshowTask(), 1000, 1000);
					}
				});
				adView.addView(bv);
				bv.loadAD();
			}

	}
	
	class ReshowTask extends TimerTask {
		
		
		@Override
		public void run() {
			reShowTime--;
Log.i("reShowTime---------------", reShowTime+"----------------------");
			// At exactly 0 the timer is stopped and the rebuild is posted to handler.
			if(reShowTime==0){
				timer.cancel();
				handler.sendEmptyMessage(0);
			}
		}

		
	}

	
	public void showBaiduBannerAd(Activity activity, RelativeLayout adLayout){
		
	}	
	

	/**
	 * The null checks make repeated calls harmless.
	 */
	public void releaseBannerTask(){
		if(timer!=null){
		timer.cancel();
		timer=null;
		}
		if(bv!=null){
		bv.destroy();
		bv=null;
		}
		Log.i("releaseBannerTask------------", "releaseBannerTask----------------");
		
	}
}
