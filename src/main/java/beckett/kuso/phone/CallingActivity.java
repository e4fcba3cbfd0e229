/*
 * Stages a fake phone call. onCreate posts an ongoing call notification and schedules MyTask.
 * After 1.5 s, MyTask swaps the error panel for the call panel and schedules tt. Two seconds
 * later, tt raises music volume to its maximum, plays a dial tone, then runs playPhone on the same
 * timer thread. playPhone waits for the tone, plays the recording, ticks a seconds counter each
 * second, and then shows the finish panel. Five seconds after that, ttf clears the notification
 * and calls destroyActivity. Timer threads must not touch views, so every view change goes through
 * the three Handlers built on the main thread.
 */
package beckett.kuso.phone;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import beckett.kuso.R;
import beckett.kuso.system.SystemUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

//模拟来电界面而已
public class CallingActivity extends Activity{
	
	/**
	 * Call seconds shown on screen; only the timer thread increments it, and only mHandler reads
	 * it.
	 */
	private int number;
	
	private NotificationManager mNotificationManager;
	
	private static final int NOTIFICATION = 1; 
	
	/**
	 * Set by the Home key and by onStop, cleared by onResume.
	 */
	private boolean homeClick;
	
	private RelativeLayout mMainLayout;
	private RelativeLayout finishLayout;
	private RelativeLayout callLayout;
	private TextView numberText;
	private TextView secondText;
	private LinearLayout errorLayout;
	MediaPlayer player;
	MediaPlayer player1;
	/**
	 * Ends playPhone's outer loop once the dial tone has finished.
	 */
	private boolean mStop;
	/**
	 * Runs every step of the call in turn; the last step cancels it, which ends its thread.
	 */
	private Timer timer = new Timer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incall_touch_ui);
		SystemUtils.activities.add(this);
		secondText = (TextView)findViewById(R.id.incall_seconds);
		mMainLayout = (RelativeLayout)findViewById(R.id.main_layout);
		finishLayout = (RelativeLayout)findViewById(R.id.incall_finish_layout);
		callLayout = (RelativeLayout)findViewById(R.id.incall_layout);
		errorLayout = (LinearLayout)findViewById(R.id.info_linear);
		notice();
		// Only MyTask is scheduled here; it schedules tt itself, so the steps run in order on the
		// single timer thread.
		timer.schedule(new MyTask(),1500);
	}
	
	class MyTask extends TimerTask{

		@Override
		public void run() {
			myHandler.sendEmptyMessage(0);
			// Fires 2000 ms after MyTask, i.e. about 3.5 s after onCreate.
			timer.schedule(tt, 2000); 
		}
		
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may change views.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			errorLayout.setVisibility(View.GONE);
			callLayout.setVisibility(View.VISIBLE);
		}
	};
	
	TimerTask tt = new TimerTask() {
		
		public void run() {
			AudioManager audioManager = (AudioManager) CallingActivity.this  
		            .getSystemService(Context.AUDIO_SERVICE);  
		    int max = audioManager  
		            .getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
		    // FLAG_PLAY_SOUND also plays the system's volume-change tone.
		    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_PLAY_SOUND);
		    player = MediaPlayer.create(CallingActivity.this, R.raw.du);
		    if(player!=null){
		    	player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    	try {
					player.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				player.start();
		    }
		    // Blocks this timer thread until the recording has ended, so ttf, scheduled inside,
		    // cannot run before tt returns.
		    playPhone();
			
		}
	};

	//等拨号音播完后播放通话录音，并每秒刷新通话时长
	private void playPhone(){
		// The outer loop spins without sleeping while the dial tone plays, then runs its body once
		// because mStop is set inside.
		while(!mStop){
			if(!player.isPlaying()){
				Log.i("--------------------", "------------stop");
				mStop=true;
				player.release();
				player1 = MediaPlayer.create(CallingActivity.this, R.raw.phone);
				try {
					player1.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				player1.start();
				boolean finish = false;
				// Each pass posts one tick and sleeps one second; after the recording stops, that
				// pass still posts a tick before the loop exits.
				while(!finish){
					if(!player1.isPlaying()){
						testHandler.sendEmptyMessage(0);
						player1.release();
						player = MediaPlayer.create(CallingActivity.this, R.raw.call_f);
						if(player!=null){
							try {
								player.prepare();
								
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							player.start();
						}
						// Same timer as the other steps; ttf runs 5 s after tt returns.
						timer.schedule(ttf, 5000);
						Log.i("finishLayout----------------", "finishLayout-----------------");
						finish=true;
					}
					
					
					number++;
					Message message = new Message();
					mHandler.sendMessage(message);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	TimerTask ttf = new TimerTask() {
		
		public void run() {
			// Same id as in notice(), so this removes the call notification.
			mNotificationManager.cancel(NOTIFICATION); 
			SystemUtils.destroyActivity();
			if (player != null) {
				player.release();
			}
			// Last step of the call: cancelling the timer ends its thread.
			timer.cancel();
		}
	};
	
	private Handler testHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			finishLayout.setVisibility(View.VISIBLE);
			callLayout.setVisibility(View.GONE);
		}
	};
	
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// The first tick switches the background to the connected-call gradient.
			if(number==1){
				mMainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_in_call_gradient_connected));
			}
			
			secondText.setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder();
			// Pads one-digit seconds: number 7 gives "00:07", number 42 gives "00:42".
			if(number<10){
				builder.append("00:0");
				builder.append(number);
			}else{
				builder.append("00:");
				builder.append(number);
			}
			
			secondText.setText(builder.toString());
			
		}
		
	};
	
	public boolean onKeyDown(int KeyCode,KeyEvent event){
		if(KeyCode==KeyEvent.KEYCODE_HOME){
			homeClick = true;
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		homeClick = false;
	}

	/**
	 * Posts an ongoing-call style notification with a custom RemoteViews layout under the
	 * NOTIFICATION id.
	 */
	private void notice(){
		mNotificationManager =  
		        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
		RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.phone_notification);  
		Notification status = new Notification();
		status.contentView = views;
		status.icon = android.R.drawable.stat_sys_phone_call;
		Intent intent = new Intent(this, CallingActivity.class);

		// Tapping the notification starts CallingActivity through this immutable PendingIntent.
		status.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		    
		mNotificationManager.notify(
		        NOTIFICATION,status);
		  
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		homeClick = true;
	}
	

}
