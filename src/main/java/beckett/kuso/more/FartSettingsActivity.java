/*
 * Settings screen for the fart sound, covering which sound plays and a number of seconds, both
 * stored through PreferencesManager. One row opens a single-choice dialog that previews each
 * tapped sound with a MediaPlayer. The other row opens a dialog with a text field for the seconds.
 * Only the confirm buttons save, after which initData refreshes the shown values. The sound index
 * is shared by the fart_sounds string array and mRaws, so both must list the same sounds in the
 * same order. The preview player is a field so each new pick, the dialog buttons and onStop all
 * act on the same instance.
 */
package beckett.kuso.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.admanager.AdManager;
import beckett.kuso.database.PreferencesManager;

import java.io.IOException;

public class FartSettingsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Index into both soundValueArray and mRaws. While the sound dialog is open, it holds a pick
	 * that has not been confirmed.
	 */
	private int currentSound;
	private int currentSecond;
	/**
	 * Sound resources at the same positions as the fart_sounds names.
	 */
	private int[] mRaws;
	private String[] soundValueArray;
	private TextView soundValueTextView;
	private TextView timeValueTextView;

	private MediaPlayer mPlayer;
	private PreferencesManager preferenceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fart_settings);
		setTitle(getString(R.string.fart));
		backClick(this);
		findViewById(R.id.fart_setting_sound_layout).setOnClickListener(this);
		findViewById(R.id.fart_setting_second_layout).setOnClickListener(this);
		soundValueTextView = (TextView) findViewById(R.id.fart_setting_sound_value);
		timeValueTextView = (TextView) findViewById(R.id.fart_setting_time_value);
		preferenceManager = new PreferencesManager(this);
		currentSound = preferenceManager.getFartValue();
		currentSecond = preferenceManager.getFartSecond();
		mRaws = new int[] { R.raw.f4, R.raw.f6, R.raw.f11, R.raw.f14, R.raw.f22 };
		// Needs currentSound and currentSecond loaded first. A saved sound index beyond the names
		// array would throw here.
		initData();
		
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.rl_adLayout);
		AdManager adManager = new AdManager(this);
		adManager.showGdtBannerAd(adLayout, this);
	}

	/**
	 * Reloads the names on each call, then shows the name at currentSound and the seconds as plain
	 * text.
	 */
	private void initData() {
		soundValueArray = getResources().getStringArray(R.array.fart_sounds);
		soundValueTextView.setText(soundValueArray[currentSound]);
		timeValueTextView.setText(String.valueOf(currentSecond));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A preview is made again only when a sound is picked.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen when the top back control is clicked.
		case R.id.common_top_back:
			finish();
			break;
		case R.id.fart_setting_sound_layout:
			// Reloaded from preferences so that a pick left by a cancelled dialog is not shown as
			// the checked item.
			currentSound = preferenceManager.getFartValue();
			Dialog soundDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.sound_settings))
					.setSingleChoiceItems(getResources().getStringArray(R.array.fart_sounds), currentSound, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Releases the previous preview before starting the newly picked one, so
							// two previews never play at once.
							if (mPlayer != null) {
								mPlayer.release();
							}
							// which is the tapped row, so the name on that row and mRaws[which]
							// must be the same sound.
							mPlayer = MediaPlayer.create(FartSettingsActivity.this, mRaws[which]);
							try {
								mPlayer.prepare();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							mPlayer.start();
							// Kept only in the field: tapping a row neither closes the dialog nor
							// saves.
							currentSound = which;
						}
					}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stops a preview that is still playing, then saves the last tapped
							// sound.
							if (mPlayer != null && mPlayer.isPlaying()) {
								mPlayer.stop();
							}
							preferenceManager.saveFartValue(currentSound);
							initData();
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel stops the preview and saves nothing. currentSound keeps the
							// pick until the next opening reloads it.
							if (mPlayer != null && mPlayer.isPlaying()) {
								mPlayer.stop();
							}
						}
					}).create();
			soundDialog.setCancelable(false);
			soundDialog.show();
			break;
		case R.id.fart_setting_second_layout:
			// Reloaded so the field is prefilled with the saved seconds.
			currentSecond = preferenceManager.getFartSecond();
			View secondView = LayoutInflater.from(this).inflate(R.layout.fart_settings_second, null);
			final EditText secondEdit = (EditText) secondView.findViewById(R.id.set_fart_scond);
			secondEdit.setText(String.valueOf(currentSecond));
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			AlertDialog dialog = dialogBuilder.create();
			dialog.setTitle(getString(R.string.time_settings));
			dialog.setView(secondView, 0, 0, 0, 0);
			dialog.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Any integer text is accepted, including zero and negative values. Empty
						// text, or a value too large for an int such as 99999999999, throws
						// NumberFormatException.
						currentSecond = Integer.parseInt(secondEdit.getText().toString());
					} catch (NumberFormatException e) {
						// keep the previous value when the input is not a number
						return;
					}
					preferenceManager.saveFartSecond(currentSecond);
					initData();
				}
			});
			dialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog.setCancelable(false);
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * A title and description pair with plain getters and setters.
	 */
	class FartEntity {
		private String title;
		private String des;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}
	}
}
