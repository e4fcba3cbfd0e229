/*
 * Shows the call-ended screen, plays the ended-call sound once and, five seconds later, calls
 * SystemUtils.destroyActivity from the timer thread. It registers itself in SystemUtils.activities
 * first, the Back key calls destroyActivity at once, and onDestroy releases the player.
 */
package beckett.kuso.phone;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import beckett.kuso.R;
import beckett.kuso.system.SystemUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CallFinishActivity extends Activity{

	private static final int NOTIFICATION = 1; 
	MediaPlayer player;
	private Timer timer = new Timer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incall_finish_ui);
		SystemUtils.activities.add(this);
		// MediaPlayer.create returns null when the resource cannot be loaded, so every use of the
		// player is guarded.
		player = MediaPlayer.create(CallFinishActivity.this, R.raw.call_f);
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
		// Runs tt once, on the timer's own thread, 5000 ms after creation.
		timer.schedule(tt, 5000);  
	}
	
	TimerTask tt = new TimerTask() {	
		public void run() {
			SystemUtils.destroyActivity();
			// The only task of this timer: its thread ends here.
			timer.cancel();
		}
	};
	
	public boolean onKeyDown(int KeyCode,KeyEvent event){
		if(KeyCode==KeyEvent.KEYCODE_BACK){
			SystemUtils.destroyActivity();
		}
		// Returns false without calling super, so the key is reported as not handled here.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
		}
	}
}
