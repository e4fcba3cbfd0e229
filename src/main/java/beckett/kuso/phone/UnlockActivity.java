/*
 * Shows a screen over the system wallpaper at reduced brightness. Tapping the button starts
 * CallingActivity. Like the other screens, it registers itself in SystemUtils.activities, and it
 * reports every key press as not handled.
 */
package beckett.kuso.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import beckett.kuso.R;
import beckett.kuso.system.SystemUtils;

import java.util.TimerTask;

public class UnlockActivity extends Activity implements View.OnClickListener{
	private LinearLayout mMainLayout;
	private LinearLayout mInfoLayout;
	private EditText mPasswordEntry;
	private StringBuilder mTextBuilder;
	private Button mButton;
	
	@Override
	@SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unlock);
		SystemUtils.activities.add(this);
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);  
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
		
		mMainLayout = (LinearLayout)findViewById(R.id.main_linear);
		mInfoLayout = (LinearLayout)findViewById(R.id.info_linear);
		mButton = (Button)findViewById(R.id.button);
		mButton.setOnClickListener(this);
		mMainLayout.setBackgroundDrawable(wallpaperDrawable);
		// screenBrightness is a fraction from 0 to 1 and applies only while this window is shown.
		setBrightness();
    }
	
	@SuppressLint("NewApi")
	private void  setBrightness(){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = 0.2f;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Starts the call screen from whichever thread runs the task.
	 */
	class MyTask extends TimerTask{

		@Override
		public void run() {
			Intent intent = new Intent(UnlockActivity.this,CallingActivity.class);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Any view given this listener starts the call screen; here only mButton is registered.
	 */
	public void onClick(View v) {
		v.getId();
		Intent intent = new Intent(UnlockActivity.this,CallingActivity.class);
		startActivity(intent);
	}
	
	 /**
	  * Returns false without calling super, so the key is reported as not handled.
	  */
	 public boolean onKeyDown(int KeyCode,KeyEvent event){
		return false;
	}
	
}
