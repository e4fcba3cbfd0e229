/*
 * Settings screen for the ghost camera, covering the ghost picture, its size, its transparency and
 * whether it can be moved, each kept in PreferencesManager. Row clicks go through onClick to a
 * dialog, another screen or a toggle. The picture dialog and the transparency dialog both read the
 * saved picture index and use it as a position in mDraws, so that index has to stay within 0 to 7.
 * mDatas mirrors mDraws with one checked flag per picture and is shared by the grid adapter, its
 * click listener and the confirm button. Values are written by the dialogs' confirm buttons or at
 * once by the move toggle.
 */
package beckett.kuso.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.admanager.AdManager;
import beckett.kuso.camera.CameraPictrueSize;
import beckett.kuso.database.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CameraSettingsActivity extends BaseActivity implements View.OnClickListener {
	private BaseAdapter mAdapter;
	private ListView mListView;
	private PreferencesManager preferencesManager;
	/**
	 * Ghost pictures in display order. The saved picture setting is a position in this array, so
	 * reordering it changes which picture an already saved index means.
	 */
	private Integer[] mDraws = new Integer[] { R.drawable.ghost1, R.drawable.ghost2, R.drawable.ghost3, R.drawable.ghost4, R.drawable.ghost5, R.drawable.ghost6,
			R.drawable.ghost7, R.drawable.ghost8 };
	/**
	 * One entry per mDraws picture in the same order, so a list position equals the saved picture
	 * index.
	 */
	private List<GridViewEntity> mDatas;
	/**
	 * Transparency being edited, from 0 to 255. The seek bar listener writes it and the confirm
	 * button saves it.
	 */
	private int alpha;
	private boolean ghostMoveable;
	private CheckBox moveableCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_settings);
		backClick(this);
		setTitle(getString(R.string.ghost_camera));
		preferencesManager = new PreferencesManager(this);
		findViewById(R.id.camera_settings_image).setOnClickListener(this);
		findViewById(R.id.camera_settings_image_size).setOnClickListener(this);
		findViewById(R.id.camera_settings_image_transparency).setOnClickListener(this);
		findViewById(R.id.camera_settings_image_moveable_layout).setOnClickListener(this);
		moveableCheckBox = (CheckBox) findViewById(R.id.camera_settings_image_checkbox);
		// Must run after preferencesManager is created, because it reads the saved picture index.
		initDatas();
		ghostMoveable = preferencesManager.getGhostMoveable();
		moveableCheckBox.setChecked(ghostMoveable);
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.rl_adLayout);
		AdManager adManager = new AdManager(this);
		adManager.showGdtBannerAd(adLayout, this);
	}

	/**
	 * Builds mDatas from mDraws and checks the entry whose position equals the saved index. A
	 * saved index outside 0 to 7 leaves every entry unchecked.
	 */
	private void initDatas() {
		mDatas = new ArrayList<CameraSettingsActivity.GridViewEntity>();
		int camerDraw = preferencesManager.getGhostImageDraw1();
		for (int i = 0; i < mDraws.length; i++) {
			GridViewEntity entity = new GridViewEntity();
			entity.setDraw(mDraws[i]);
			if (i == camerDraw) {
				entity.setChecked(true);
			} else {
				entity.setChecked(false);
			}
			mDatas.add(entity);
		}
	}

	private void setImage() {
		// Inflated with no parent because the view is handed to the dialog through setView.
		View secondView = LayoutInflater.from(this).inflate(R.layout.camera_gridview, null);
		GridView gridView = (GridView) secondView.findViewById(R.id.gridview);
		final GridViewAdapter adapter = new GridViewAdapter(this, R.layout.camera_settings_pictrue, mDatas);
		gridView.setAdapter(adapter);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		AlertDialog dialog = dialogBuilder.create();
		dialog.setTitle(getString(R.string.select_pictrue));
		dialog.setView(secondView, 0, 0, 0, 0);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps exactly one entry checked, the tapped one, then redraws the grid so the
				// radio marks follow.
				for (int i = 0; i < mDatas.size(); i++) {
					if (i == position) {
						mDatas.get(i).setChecked(true);
					} else {
						mDatas.get(i).setChecked(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		dialog.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Saves the position of the first checked entry; if none is checked, nothing is
				// written.
				for (int i = 0; i < mDatas.size(); i++) {
					GridViewEntity entity = mDatas.get(i);
					if (entity.isChecked()) {
						preferencesManager.saveGhostImageDraw1(i);
						break;
					}
				}
			}
		});
		dialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Grid adapter over mDatas that shows each picture with an on or off radio mark taken from its
	 * checked flag.
	 */
	public class GridViewAdapter extends ArrayAdapter<GridViewEntity> {
		public GridViewAdapter(Context context, int textViewResourceId, List<GridViewEntity> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.camera_settings_pictrue, null);
			GridViewEntity entity = getItem(position);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			ImageView imageView1 = (ImageView) view.findViewById(R.id.imageview1);
			imageView.setImageDrawable(getResources().getDrawable(entity.getDraw()));
			// The second image shows the selection state: on for the checked entry and off for the
			// rest.
			if (entity.isChecked()) {
				imageView1.setImageDrawable(getResources().getDrawable(R.drawable.qq_btn_radio_on));
			} else {
				imageView1.setImageDrawable(getResources().getDrawable(R.drawable.qq_btn_radio_off));
			}
			return view;
		}
	}

	/**
	 * Holds one picture resource id and whether it is the current choice in the grid.
	 */
	public class GridViewEntity {
		private int draw;
		private boolean isChecked;

		public int getDraw() {
			return draw;
		}

		public void setDraw(int draw) {
			this.draw = draw;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

	}

	/**
	 * Picture size is edited on its own screen, and nothing is read back here.
	 */
	private void setImageSize() {
		Intent intent = new Intent();
		intent.setClass(this, CameraPictrueSize.class);
		startActivity(intent);
	}

	private void setImageTransparency() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		AlertDialog dialog = dialogBuilder.create();
		dialog.setTitle(getString(R.string.picture_transparency));
		View layoutView = LayoutInflater.from(this).inflate(R.layout.camera_settings_pictrue_tran, null);
		dialog.setView(layoutView, 0, 0, 0, 0);
		SeekBar seekBar = (SeekBar) layoutView.findViewById(R.id.image_seekbar);
		// Used as a position in mDraws, so the saved value must be 0 to 7 or the array access
		// below throws.
		int camerDraw = preferencesManager.getGhostImageDraw1();
		final ImageView iamge = (ImageView) layoutView.findViewById(R.id.image);
		iamge.setImageResource(mDraws[camerDraw]);
		// The field is reset from preferences each time the dialog opens, so an edit that was
		// cancelled earlier is dropped.
		alpha = preferencesManager.getGhostAlpha();
		iamge.setAlpha(alpha);
		// alpha (0-255) mapped to seek bar percent (0-100)
		float pro = (float) alpha / (float) 255 * 100;
		// The cast truncates: for example, alpha 128 gives 50.19, which sets a progress of 50.
		seekBar.setProgress((int) pro);
		// Set after the initial setProgress, so that call runs no onProgressChanged and leaves
		// alpha as loaded.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Converts percent back to 0 to 255 with truncation: for example, progress 50
				// gives 127 and progress 100 gives 255.
				alpha = (int) ((progress / (float) 100) * 255);
				Log.i("-----------------", progress + "--------------");
				Log.i("-----------------", alpha + "--------------");
				iamge.setAlpha(alpha);
			}
		});

		dialog.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				preferencesManager.saveGhostAlpha(alpha);
			}
		});
		dialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Flips the flag, saves it at once with no confirm step, and syncs the checkbox so it reflects
	 * the row state.
	 */
	private void setImageMoveable() {
		if (ghostMoveable) {
			ghostMoveable = false;
		} else {
			ghostMoveable = true;
		}
		preferencesManager.saveGhostMoveable(ghostMoveable);
		moveableCheckBox.setChecked(ghostMoveable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_settings_image:
			setImage();
			break;
		case R.id.camera_settings_image_size:
			setImageSize();
			break;
		case R.id.camera_settings_image_transparency:
			setImageTransparency();
			break;
		case R.id.camera_settings_image_moveable_layout:
			setImageMoveable();
		default:
			break;
		}
	}

	/**
	 * A title and description pair with plain getters and setters.
	 */
	class SettingContent {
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
