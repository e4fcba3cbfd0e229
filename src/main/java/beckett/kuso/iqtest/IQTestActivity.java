/*
 * Shows one timed question of a quiz whose title reads n/5, chosen by the position extra;
 * questions 1 to 3 set the title, the answer list and a starting second count. A chain of
 * one-second Timer ticks, started in onResume and halted through mStop in onStop, lowers mSencond
 * on a background thread and posts each value to mHandler for display. Answers are accepted only
 * once the count reaches zero, when a tap opens the next question. On question 3 the chain instead
 * opens IQTestImageActivity once the count drops below 4. A banner ad is posted to the main queue
 * at creation, and its task is released on destroy.
 */
package beckett.kuso.iqtest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.admanager.Ad;
import beckett.kuso.admanager.AdManager;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.more.IQTestSettingActivity;
import beckett.kuso.system.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

public class IQTestActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	/**
	 * Seconds left; timer threads write it, while onItemClick and mHandler read it on the main
	 * thread.
	 */
	private int mSencond;
	private TextView mTitleView;
	private TextView mSecondView;
	private BaseAdapter mListAdapter;
	private String[] mStrs;
	/**
	 * One-based question number taken from the position extra; only 1, 2 and 3 set answers and a
	 * count.
	 */
	private int mCurrent = 1;
	/**
	 * Set by onStop and cleared by onResume; start() checks it before scheduling anything.
	 */
	private boolean mStop;
	/**
	 * Holds the tick under way, so that a resume replaces it instead of running a second chain.
	 */
	private volatile Timer mTimer;
	private AdManager adManager;
	private PreferencesManager preferencesManager;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the label can be updated even though the tick itself
			// runs on a timer thread.
			mSecondView.setText(String.valueOf(mSencond));
		}
	};
	private Handler adHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Sending this from onCreate delays the banner until after onCreate has returned and
			// the queued message is handled.
			showBannerAd();
		}
	};
	// 禁用所有答案选项
	private Handler unCheckedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			for (int i = 0; i < mListAdapter.getCount(); i++) {
				View v = mListView.getChildAt(i);
				v.setEnabled(false);
			}
			mListView.getChildAt(0).setEnabled(false);
		}
	};
	private Handler checkedHandler = new Handler() {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iq_test);
		backClick(this);
		setTitle(getString(R.string.iq_test));
		SystemUtils.activities.add(this);
		preferencesManager = new PreferencesManager(this);
		mTitleView = (TextView) findViewById(R.id.iq_title);
		mListView = (ListView) findViewById(R.id.listview);
		mSecondView = (TextView) findViewById(R.id.iq_sconed);
		// Falls back to 1 when the extra is missing.
		mCurrent = getIntent().getIntExtra("position", 1);
		StringBuilder sb = new StringBuilder();
		if (mCurrent == 1) {
			sb.append(getString(R.string.iq_text_question1));
			sb.append(" ");
			sb.append(" ");
			sb.append(" ");
			sb.append(" ");
			sb.append(mCurrent);
			sb.append("/");
			sb.append(5);
			mStrs = getResources().getStringArray(R.array.answer_1);
			// Question 1 counts four ticks down to 0 before answers are accepted.
			mSencond = 4;
		} else if (mCurrent == 2) {
			sb.append(getString(R.string.iq_text_question2));
			sb.append(" ");
			sb.append(" ");
			sb.append(" ");
			sb.append(" ");
			sb.append(mCurrent);
			sb.append("/");
			sb.append(5);
			mStrs = getResources().getStringArray(R.array.answer_2);
			mSencond = 5;
		} else if (mCurrent == 3) {
			sb.append(getString(R.string.iq_text_question3));
			sb.append(" ");
			sb.append(" ");
			sb.append(" ");
			sb.append(" ");
			sb.append(mCurrent);
			sb.append("/");
			sb.append(5);
			mStrs = getResources().getStringArray(R.array.answer_3);
			// Question 3 starts at 9, but start() moves to the image screen when the count reaches
			// 3, about six ticks in.
			mSencond = 9;
		} else if (mCurrent == 4) {

		} else {

		}
		// The red span covers the last three characters, which hold the counter, such as "2/5".
		SpannableString sp = new SpannableString(sb);
		sp.setSpan(new ForegroundColorSpan(Color.RED), sp.length() - 3,
				sp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		mTitleView.setText(sp);
		mListAdapter = new AnswerAdapter(this, R.layout.iq_test_item, mStrs);
		mListView.setAdapter(mListAdapter);
		mSecondView.setText(String.valueOf(mSencond));
		mListView.setOnItemClickListener(this);
		adManager = new AdManager(this);
		adHanlder.sendEmptyMessage(0);
	}

	/**
	 * Does nothing unless getAdShow returns 1. With type 3 and a saved last type of 1, the Baidu
	 * banner is shown and 2 is saved. Any other saved value shows the GDT banner and saves 1, so
	 * successive calls alternate.
	 */
	public void showBannerAd() {
		int show = preferencesManager.getAdShow();
		int adType = preferencesManager.getBannerAdType();
		if (show == 1) {
			if (adType == 1) {
				showGdtBannerAd();
			} else if (adType == 2) {
				showBaiduBannerAd();
			} else if (adType == 3) {
				// 轮流显示两种广告
				int lastType = preferencesManager.getLastBannerAd();
				if (lastType == 1) {
					showBaiduBannerAd();
					preferencesManager.saveLastBannerAd(2);
				} else {
					showGdtBannerAd();
					preferencesManager.saveLastBannerAd(1);
				}
			}
		}
	}

	public void showBaiduBannerAd() {
	}

	private void show360BannerAd() {
	}

	public void showGdtBannerAd() {

		RelativeLayout rl_adLayout = (RelativeLayout) findViewById(R.id.rl_adLayout);
		adManager.showGdtBannerAd(rl_adLayout, this);
	}

	private void showBaiduBannerAd(Ad ad) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The tick chain stops at its next start() call. Each onResume schedules a new chain in
		// place of any tick still pending.
		mStop = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onResume------------------", "onResume------------------");
		mStop = false;
		// Without this, a tick scheduled before onStop could still run after mStop is cleared and
		// start a second chain next to the new one, making the count drop twice per second.
		if (mTimer != null) {
			mTimer.cancel();
		}
		start();
	}

	/**
	 * Trace for question 1 with a count of 4: ticks lower it to 3, 2, 1 and 0, each shown and
	 * followed by another start(). The tick after 0 makes it -1, skips the display and ends the
	 * chain, leaving 0 on screen.
	 */
	private void start() {
		if (!mStop) {
			if (mSencond < 4 && mCurrent == 3) {
				// 跳转
				startIntent();
			} else {
				// start next
				final Timer timer = new Timer(true);
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						// One tick per timer: its thread ends once this tick has run.
						timer.cancel();
						mSencond = mSencond - 1;
						if (mSencond >= 0) {
							mHandler.sendEmptyMessage(0);
							start();
						}
					}
				};
				mTimer = timer;
				timer.schedule(tt, 1000);
			}
		}

	}

	/**
	 * finish() removes this question from the back stack, so pressing back on the image screen
	 * does not return to it.
	 */
	private void startIntent() {
		Intent intent = new Intent(IQTestActivity.this,
				IQTestImageActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, back included, and never passes keys to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 绘制菜单项
		menu.add(Menu.NONE, Menu.FIRST, 1, getString(R.string.settings)).setIcon(
				getResources().getDrawable(
						android.R.drawable.ic_menu_preferences));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item, not only the settings entry, opens the settings screen.
		Intent intent = new Intent(IQTestActivity.this,
				IQTestSettingActivity.class);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}

	private class AnswerAdapter extends ArrayAdapter<String> {

		public AnswerAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call, ignoring convertView, and reads the text from the
			// activity's mStrs, the same array passed to the adapter.
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.iq_test_item, null);
			TextView textView = (TextView) view.findViewById(R.id.iq_test_text);
			textView.setText(mStrs[position]);
			return view;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps before the countdown reaches 0 are ignored; after that any answer opens the next
		// question, because the tapped position is not checked.
		if (mSencond <= 0) {
			Intent intent = new Intent(IQTestActivity.this,
					IQTestActivity.class);
			intent.putExtra("position", mCurrent + 1);
			startActivity(intent);
			finish();
		}
	}

	public void showAd() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adManager.releaseBannerTask();
	}

}
