/*
 * Full-screen screen that shows a picture from a stored speech list, triggered either by a
 * recognized phrase or by a volume key depending on the stored mirror mode. In mode 1 a touch down
 * updates the daily use count and, if a network is reachable, configures the iFlytek recognizer
 * and starts listening. A result whose text contains an entry's content shows that entry's photo.
 * In mode 2 the volume keys show the photos at list positions 4 and 3 and the ringer is silenced;
 * the ringer mode captured in onCreate is restored in onPause and onStop. Any touch hides the
 * photo again.
 */
package beckett.kuso.mirror;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import beckett.kuso.ApplicationInit;
import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.database.Speech;
import beckett.kuso.system.ImageUtil;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.ToastManager;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MirrorActivity extends Activity {

	private ImageView photoImageView;
	/**
	 * Holds the return code of the latest startListening call.
	 */
	int ret = 0;
	private SpeechRecognizer mIat;
	private SharedPreferences mSharedPreferences;
	private Toast mToast;
	private static String TAG = "IatDemo";
	private ArrayList<Speech> speechs;
	private PreferencesManager preferencesManager;
	private int mirrorMode;
	private AudioManager mAudioManager;
	/**
	 * Ringer mode as it was when the screen was created. It is put back on pause and stop because
	 * mode 2 switches the ringer to silent.
	 */
	private int currentRingMode;
	private boolean canUse;

	@SuppressWarnings("static-access")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mirror);
		// A single reusable toast, so showTip replaces its text instead of queuing new toasts.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mAudioManager = (AudioManager)getSystemService(this.AUDIO_SERVICE);
		currentRingMode = mAudioManager.getRingerMode();
		preferencesManager = new PreferencesManager(this);
		mirrorMode = preferencesManager.getMirrorMode();
		// Shared speech list. The same list serves phrase matching and the fixed volume-key
		// positions.
		speechs = ApplicationInit.dataHelper.getSpeechList();
		photoImageView = (ImageView) findViewById(R.id.mirror_photo);
		SpeechUtility.createUtility(this, "YOUR_IFLYTEK_APPID");
		// The speech utility is created before the recognizer is built. mInitListener only logs a
		// non-success init code.
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		mSharedPreferences = getSharedPreferences("com.iflytek.setting",
				Activity.MODE_PRIVATE);
		// Shows the start hint once, then clears the flag so later openings skip it.
		if (preferencesManager.getMirrorFirst()) {
			ToastManager.showLongToast(this, getResources().getString(R.string.mirror_start));
			preferencesManager.saveMirrorFirst(false);
		}
	}
	
	/**
	 * Saves the current time as the last use before comparing, so the check uses the previously
	 * stored time. A new calendar day resets the use count to 1, and onResult adds one per result.
	 * Without a network, a dialog that cannot be cancelled offers only quitting; otherwise
	 * listening starts.
	 */
	private void checkUseAble(){
		long lastUseDay=preferencesManager.getMirrorUseDay();
		long now=System.currentTimeMillis();
		preferencesManager.saveMirrorUseDay(now);
		if(!SystemUtils.isSameDayOfMillis(lastUseDay, now)){
			preferencesManager.saveMirrorUseTime(1);
		}
		preferencesManager.getMirrorUseTime();
		if(!SystemUtils.isNetworkConnected(this)){
			Dialog dialog =new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.need_network)).setNegativeButton(
				    getString(R.string.menu_quit),
				    new DialogInterface.OnClickListener() {
				        public void onClick(final DialogInterface dialog,
				                final int which) {
				            finish();
				            dialog.dismiss();
				        }
				    }).create();
			dialog.setCancelable(false);
			dialog.show();
		}else{
			startXFListening();
		}
	}
	
	private void startXFListening(){
		setParam();
		mIat.setParameter(SpeechConstant.PARAMS, "asr_ppt=1");
		// Results arrive asynchronously in recognizerListener.onResult, not through this return
		// value.
		ret = mIat.startListening(recognizerListener);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// mode 2: volume keys trigger the pictures
		if(mirrorMode==2){
			// Silences the ringer on any key press in this mode, not only volume keys; onPause and
			// onStop restore currentRingMode.
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				// Needs at least five entries, or get(4) throws. A null bitmap leaves the view
				// unchanged, but the key is still consumed.
				Speech speech = speechs.get(4);
				String photo = speech.getPhoto();
				Bitmap bitmap = ImageUtil.loadBitmap(photo, true);
				if (bitmap != null) {
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					photoImageView.setBackgroundDrawable(drawable);
					photoImageView.setVisibility(View.VISIBLE);
					setImageHidden();
				}
				// Returning true consumes the volume key, so the system does not change the
				// volume.
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				Speech speech = speechs.get(3);
				String photo = speech.getPhoto();
				Bitmap bitmap = ImageUtil.loadBitmap(photo, true);
				if (bitmap != null) {
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					photoImageView.setBackgroundDrawable(drawable);
					photoImageView.setVisibility(View.VISIBLE);
					setImageHidden();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onStop() {
		super.onStop();
		mAudioManager.setRingerMode(currentRingMode);
	}
	
	protected void onPause() {
		super.onPause();
		mAudioManager.setRingerMode(currentRingMode);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Ends any listening session and frees the recognizer.
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
		}
	}

	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				Log.d(TAG, "SpeechRecognizer init() code = " + code);
			}
		}
	};

	RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onError(SpeechError error) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onBeginOfSpeech() {
		}
	};

	private void setImageDisplay() {
	}

	private void setImageHidden() {
		// Fades the photo view from fully transparent to fully opaque over 1500 ms.
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(1500);
		photoImageView.setAnimation(aa);
		aa.start();
	}

	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			
			// Counted on every result callback, including results that match no entry.
			int useTimes=preferencesManager.getMirrorUseTime();
			useTimes++;
			preferencesManager.saveMirrorUseTime(useTimes);
			String text = JsonParser.parseIatResult(results.getResultString());
			String photo = null;
			// The first entry in list order wins, and entries with null or blank content are
			// skipped so they cannot match every text. For example, if the text holds the contents
			// of entries 2 and 5, entry 2's photo is shown.
			for (int i = 0; i < speechs.size(); i++) {
				String speechStr = speechs.get(i).getContent();
				if(speechStr!=null&&!"".equals(speechStr.trim())){
					boolean isSame = text.contains(speechStr);
					if (isSame) {
						photo = speechs.get(i).getPhoto();
						break;
					}
				}
			}
			if (photo != null) {
				Bitmap bitmap = ImageUtil.loadBitmap(photo, true);
				if (bitmap != null) {
					photoImageView.setVisibility(View.VISIBLE);
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					photoImageView.setBackgroundDrawable(drawable);
					setImageHidden();
					// The restart hint appears only after the first successful match, then its
					// flag is cleared.
					if (preferencesManager.getMirrorFirstInfo()) {
						ToastManager.showLongToast(MirrorActivity.this, getResources().getString(R.string.mirror_restart));
						preferencesManager.saveMirrorFirstInfo(false);
					}
				}
			}
		}

		@Override
		public void onError(SpeechError error) {
			
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	@SuppressLint("SdCardPath")
	public void setParam() {
		// Settings come from the com.iflytek.setting preferences with defaults. Any language other
		// than en_us is sent as zh_cn with the stored value as the accent; for example, the
		// default mandarin becomes zh_cn plus accent mandarin.
		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}
		// When a preference is unset, the defaults 4000, 1000 and 1 are passed as strings.
		mIat.setParameter(SpeechConstant.VAD_BOS,
				mSharedPreferences.getString("iat_vadbos_preference", "4000"));
		mIat.setParameter(SpeechConstant.VAD_EOS,
				mSharedPreferences.getString("iat_vadeos_preference", "1000"));
		mIat.setParameter(SpeechConstant.ASR_PTT,
				mSharedPreferences.getString("iat_punc_preference", "1"));
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH,
				"/sdcard/iflytek/wavaudio.pcm");
	}
	/**
	 * Every touch event hides the photo. In mode 1 the touch going down also runs the counter and
	 * network check and may start listening. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// mode 1: touching starts voice recognition
		if(mirrorMode==1&&event.getAction()==MotionEvent.ACTION_DOWN){
			checkUseAble();
		}
		// Runs after any mode-1 listening start, so each touch clears the photo shown by the
		// previous result or key.
		photoImageView.setVisibility(View.GONE);
		Log.i("onTouchEvent--------------", "onTouchEvent--------------");
		return false;
	}

	/**
	 * Posts to the UI thread so it can be called from recognizer callbacks.
	 */
	private void showTip(final String str) {
		MirrorActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}
}
