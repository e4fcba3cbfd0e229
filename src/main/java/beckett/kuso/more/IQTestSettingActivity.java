/*
 * Settings screen for the IQ test, covering a sound on/off flag and an optional picture chosen
 * from the device gallery. Both values are loaded into mChecked and mUri on creation, shown by
 * initData and written back in onStop. The sound flag is also saved as soon as it is toggled.
 * Picking from the gallery goes through startActivityForResult and returns in onActivityResult,
 * which keeps the returned content URI as a string.
 */
package beckett.kuso.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.admanager.AdManager;
import beckett.kuso.database.PreferencesManager;

public class IQTestSettingActivity extends BaseActivity implements View.OnClickListener {
	private boolean mChecked;
	private BaseAdapter mAdapter;
	private ListView mListView;
	private String[] mDatas;
	/**
	 * Gallery picture URI as a string, or null to use the default picture.
	 */
	private String mUri;
	private TextView imageUrlTextView;
	private PreferencesManager preferencesManager;
	private CheckBox soundCheckbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iq_test_settings);
		backClick(this);
		setTitle(getString(R.string.iq_test));
		preferencesManager = new PreferencesManager(this);
		mChecked = preferencesManager.getIqTestSound();
		mUri = preferencesManager.getIqTestImage();
		soundCheckbox = (CheckBox) findViewById(R.id.iq_test_setting_volumn_checkbox);
		imageUrlTextView = (TextView) findViewById(R.id.iq_test_setting_image_url);
		findViewById(R.id.iq_test_setting_volumn).setOnClickListener(this);
		findViewById(R.id.iq_test_setting_image).setOnClickListener(this);
		initData();
		
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.rl_adLayout);
		AdManager adManager = new AdManager(this);
		adManager.showGdtBannerAd(adLayout, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result is taken as a picked picture whatever its requestCode; the only request
		// started here uses code 1.
		if (resultCode == android.app.Activity.RESULT_OK) {
			Uri uri = data.getData();
			mUri = uri.toString();
			Log.e("uri", uri.toString());
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Persists on every stop, which is how a newly picked or cleared picture gets saved.
		preferencesManager.saveIqTestSound(mChecked);
		preferencesManager.saveIqTestImage(mUri);
	}

	private void initData() {
		// The label only says local or default; the URI itself is not shown.
		if (mUri != null) {
			imageUrlTextView.setText(getString(R.string.local_image));
		} else {
			imageUrlTextView.setText(getString(R.string.default_image));
		}
		soundCheckbox.setChecked(mChecked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iq_test_setting_volumn:
			// Toggles the flag, syncs the checkbox and saves at once.
			if (mChecked) {
				mChecked = false;
			} else {
				mChecked = true;
			}
			soundCheckbox.setChecked(mChecked);
			preferencesManager.saveIqTestSound(mChecked);
			break;
		case R.id.iq_test_setting_image:
			String[] strs = getResources().getStringArray(R.array.iq_pictrue_select);
			Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.select_pictrue)).setItems(strs, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Row 0 of iq_pictrue_select returns to the default picture; any other row
					// opens the gallery picker.
					if (which == 0) {
						mUri = null;
						initData();
					} else {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_PICK);
						intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Request code 1; the picked item comes back through onActivityResult.
						startActivityForResult(intent, 1);
					}
				}
			}).create();
			dialog.show();
		default:
			break;
		}
	}
}
