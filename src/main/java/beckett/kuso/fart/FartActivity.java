/*
 * Counts down a stored number of seconds and then plays one of five bundled sounds, picked by a
 * stored index, while a banner ad is shown as the stored ad settings say. onResume resets mNumber
 * and calls start, which either plays at zero or schedules a one-shot daemon Timer. Each tick
 * decrements mNumber on the timer thread, posts to mHandler so the TextView changes on the main
 * thread, and calls start again. mStop is set in onStop and cleared in onResume, and it ends the
 * chain at the next start call.
 */
package beckett.kuso.fart;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.admanager.Ad;
import beckett.kuso.admanager.AdManager;
import beckett.kuso.admanager.AdParser;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.more.FartSettingsActivity;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 给你放屁
 */
public class FartActivity extends BaseActivity{

	private TextView mNumberText;
	private boolean mStop;
	private int mNumber;
	/**
	 * play indexes this array with the stored sound setting, so that value must lie in 0 to 4.
	 */
	private int[] mRaws = new int[] { R.raw.f4, R.raw.f6, R.raw.f11,
			R.raw.f14, R.raw.f22 };
	
	private MediaPlayer mPlayer;
	/**
	 * Holds the tick under way, so that a resume replaces it instead of running a second chain.
	 */
	private volatile Timer mTimer;
	// 广告
	private AdParser adParser;
	private AdManager adManager;
	private PreferencesManager preferencesManager;
	private String admobId;
	private int adPagingType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fart);
		backClick(this);
		setTitle(getString(R.string.fart));
		preferencesManager = new PreferencesManager(this);
		mNumberText = (TextView) this.findViewById(R.id.number);
	       // 展示广告
		adHanlder.sendEmptyMessage(0);
	}
	
	private Handler adHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showBannerAd();

		}
	};

	public void showBannerAd() {
		int adShow=preferencesManager.getAdShow();
		int adType=preferencesManager.getBannerAdType();
		// Nothing shows unless adShow is 1. Type 1 is GDT, 2 is Baidu and 3 alternates; any other
		// type shows nothing. For type 3, a last value of 1 shows Baidu and saves 2, so the next
		// call shows GDT and saves 1.
		if(adShow==1){
			if(adType==1){
				showGdtBannerAd();
			}else if(adType==2){
				showBaiduBannerAd();
			}else if(adType==3){//交替展示
				int lastType=preferencesManager.getLastBannerAd();// 上次展示的广告
				if(lastType==1){
					showBaiduBannerAd();
					preferencesManager.saveLastBannerAd(2);
				}else{
					showGdtBannerAd();
					preferencesManager.saveLastBannerAd(1);
				}
			}
		}
	}

	public void showBaiduBannerAd() {// 百度
	}

	public void showGdtBannerAd() {// 广点通
		RelativeLayout gdtLayout = (RelativeLayout) findViewById(R.id.rl_adLayout);
		adManager = new AdManager(this);
		adManager.showGdtBannerAd(gdtLayout, this);
	}

	public void showTanxBannerAd(Ad ad) {// 淘宝
	}
	
	private void start() {

		if (!mStop) {
			// Example: a stored 3 shows 3, then 2, 1 and 0 one second apart. The call after the
			// last tick finds 0 and plays, on the timer thread. A stored 0 plays at once from
			// onResume.
			if (mNumber == 0) {
				play();
			} else {

				final Timer timer = new Timer(true);
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						// One tick per timer: its thread ends once this tick has run.
						timer.cancel();
						// A tick queued before onStop still decrements here, but the start call
						// after it does nothing while mStop is set.
						mNumber--;

						Message message = new Message();

						mHandler.sendMessage(message);

						start();

					}

				};

				mTimer = timer;
				timer.schedule(tt, 1000);
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mNumberText.setText(String.valueOf(mNumber));
		}
	};

	private void play() {
		int position = preferencesManager.getFartValue();
		int raw = mRaws[position];
		// Frees the previous sound before the reference is replaced.
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = MediaPlayer.create(this, raw);
		// A failure here is only printed, so start is still called on the player.
		try {
			mPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mStop = true;
		// The countdown that the next resume starts makes a new player.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mStop = false;
		// Every resume restarts the countdown from the stored seconds, in place of any tick still
		// pending.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mNumber = preferencesManager.getFartSecond();
		mNumberText.setText(String.valueOf(mNumber));
		start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 1, 1, getString(R.string.settings)).setIcon(
				getResources()
						.getDrawable(android.R.drawable.ic_menu_preferences));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(FartActivity.this, FartSettingsActivity.class);
		startActivity(intent);

		return super.onOptionsItemSelected(item);
	}

	private int getRandomNum() {
		Random random = new Random();
		return random.nextInt(3);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adManager is only created when a GDT banner was shown
		if (adManager != null) {
			adManager.releaseBannerTask();
		}
	}
}
