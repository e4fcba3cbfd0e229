/*
 * Lets the user set up the mirror screen: three speech texts, three photos for mode 1, two photos
 * for mode 2, and which mode is active. onCreate restores any pending camera target, reads the
 * saved mode, then initView wires the click handlers and initData fills labels, backgrounds and
 * checkboxes from the first five Speech records. Each click stores the target slot in
 * currentEidtSpeechId or currentEditImageId before opening a text dialog or a picture-source
 * chooser. The dialog callback or onActivityResult then reads that slot, writes the new value
 * through ApplicationInit.dataHelper and updates the matching view.
 */
package beckett.kuso.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beckett.kuso.ApplicationInit;
import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.database.Speech;
import beckett.kuso.mirror.MirrorHelpActivity;
import beckett.kuso.system.FileUtils;
import beckett.kuso.system.ImageUtil;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.ToastManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 镜子的选项设置
 */
public class MirrorSettingActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout layout1, layout2;

	private TextView speechTextView1 = null;
	private TextView speechTextView2 = null;
	private TextView speechTextView3 = null;

	private TextView speechEditTextVivew1 = null;
	private TextView speechEditTextVivew2 = null;
	private TextView speechEditTextVivew3 = null;

	private ImageView mode1ImageView1 = null;
	private ImageView mode1ImageView2 = null;
	private ImageView mode1ImageView3 = null;

	private ImageView mode2ImageView1 = null;
	private ImageView mode2ImageView2 = null;

	private RelativeLayout mirrorModeLayout1 = null;
	private RelativeLayout mirrorModeLayout2 = null;

	private CheckBox mirrorMode1Checkbox = null;
	private CheckBox mirrorMode2Checkbox = null;

	/**
	 * Slot (1 to 3) of the speech being edited. onClick sets it just before speechEdit, and the
	 * confirm callback reads it both to pick the label and as the record id for updateSpeechById.
	 * It is not put in the saved state.
	 */
	private int currentEidtSpeechId;
	/**
	 * Slot of the photo being replaced: 1 to 3 are the mode-1 images and 4 to 5 the mode-2 images,
	 * matching records 1 to 5. Being static, it outlives this instance while the process lives,
	 * and onCreate restores it from the bundle after the process is recreated.
	 */
	private static int currentEditImageId;
	
	/**
	 * File path the camera is asked to write to. It is built in showDialog and read back in
	 * onActivityResult to find the captured picture.
	 */
	private String tempImage;

	/**
	 * 1 or 2, read from preferences in onCreate and used only by initData to preset the
	 * checkboxes.
	 */
	private int mirrorMode;

	PreferencesManager preferencesManager;

	private static final String IMAGE_FILE_NAME = "/faceImage.jpg";

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int PHOTO_REQUEST_LOCAL = 1;
	private static final int PHOTO_REQUEST_CAMERA = 2;

	/**
	 * Labels of the picture-source dialog. Their order must match the switch in showDialog: index
	 * 0 is the gallery, index 1 the camera.
	 */
	private String[] items = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirror_settings);
		// Puts back the pending camera path and slot so a result that arrives after recreation
		// still reaches the right file and view. The getInt default keeps the static value if the
		// key is absent.
		if (savedInstanceState != null) {
			tempImage = savedInstanceState.getString("tempImage");
			currentEditImageId = savedInstanceState.getInt("currentEditImageId", currentEditImageId);
		}

		items = new String[] { getString(R.string.local_image), getString(R.string.camera) };

		this.setTitle(getString(R.string.kuso_mirror));
		super.backClick(this);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);

		preferencesManager = new PreferencesManager(MirrorSettingActivity.this);
		// Read before initData, which uses it to set the checkboxes.
		mirrorMode = preferencesManager.getMirrorMode();

		// initView has to run first because initData writes into the views that it looks up.
		initView();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		speechTextView1 = (TextView) findViewById(R.id.mirror_settings_speech1);
		speechTextView2 = (TextView) findViewById(R.id.mirror_settings_speech2);
		speechTextView3 = (TextView) findViewById(R.id.mirror_settings_speech3);

		speechEditTextVivew1 = (TextView) findViewById(R.id.mirror_settings_speech1_edit);
		speechEditTextVivew1.setOnClickListener(this);

		speechEditTextVivew2 = (TextView) findViewById(R.id.mirror_settings_speech2_edit);
		speechEditTextVivew2.setOnClickListener(this);

		speechEditTextVivew3 = (TextView) findViewById(R.id.mirror_settings_speech3_edit);
		speechEditTextVivew3.setOnClickListener(this);

		mode1ImageView1 = (ImageView) findViewById(R.id.mirror_settings_mode1_image1);
		mode1ImageView1.setOnClickListener(this);

		mode1ImageView2 = (ImageView) findViewById(R.id.mirror_settings_mode1_image2);
		mode1ImageView2.setOnClickListener(this);

		mode1ImageView3 = (ImageView) findViewById(R.id.mirror_settings_mode1_image3);
		mode1ImageView3.setOnClickListener(this);

		mode2ImageView1 = (ImageView) findViewById(R.id.mirror_settings_mode2_image1);
		mode2ImageView1.setOnClickListener(this);
		mode2ImageView2 = (ImageView) findViewById(R.id.mirror_settings_mode2_image2);
		mode2ImageView2.setOnClickListener(this);

		mirrorModeLayout1 = (RelativeLayout) findViewById(R.id.mirror_settings_mode1);
		mirrorModeLayout2 = (RelativeLayout) findViewById(R.id.mirror_settings_mode2);
		mirrorModeLayout1.setOnClickListener(this);
		mirrorModeLayout2.setOnClickListener(this);

		mirrorMode1Checkbox = (CheckBox) findViewById(R.id.mirror_settings_mode1_checkbox);
		mirrorMode2Checkbox = (CheckBox) findViewById(R.id.mirror_settings_mode2_checkbox);
		Button rightButton = (Button) findViewById(R.id.common_top_right_button);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.help));
		rightButton.setOnClickListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// List index i feeds slot i + 1: indexes 0 to 2 give the speech labels and mode-1 images,
		// and indexes 3 to 4 give the mode-2 images. With fewer than five entries, get throws
		// IndexOutOfBoundsException.
		ArrayList<Speech> speechs = ApplicationInit.dataHelper.getSpeechList();
		Speech speech1 = speechs.get(0);
		Speech speech2 = speechs.get(1);
		Speech speech3 = speechs.get(2);
		Speech speech4 = speechs.get(3);
		Speech speech5 = speechs.get(4);

		// Blank or whitespace-only content leaves the label text from the layout. Only the first
		// three records have text shown.
		if (speech1 != null && !"".equals(speech1.getContent().trim())) {
			speechTextView1.setText(speech1.getContent());
		}
		if (speech2 != null && !"".equals(speech2.getContent().trim())) {
			speechTextView2.setText(speech2.getContent());
		}
		if (speech3 != null && !"".equals(speech3.getContent().trim())) {
			speechTextView3.setText(speech3.getContent());
		}

		Bitmap bitmap1, bitmap2, bitmap3;
		bitmap1 = bitmap2 = bitmap3 = null;

		// A photo is loaded only when its path is non-blank. If loadBitmap returns null, the
		// background from the layout stays.
		String photo1 = speech1.getPhoto();
		if (photo1 != null && !"".equals(photo1.trim())) {
			bitmap1 = ImageUtil.loadBitmap(photo1, true);
			if (bitmap1 != null) {
				BitmapDrawable bitmapDrawable1 = new BitmapDrawable(bitmap1);
				mode1ImageView1.setBackgroundDrawable(bitmapDrawable1);
			}
		}

		String photo2 = speech2.getPhoto();
		if (photo2 != null && !"".equals(photo2.trim())) {
			bitmap2 = ImageUtil.loadBitmap(photo2, true);
			if (bitmap2 != null) {
				BitmapDrawable bitmapDrawable2 = new BitmapDrawable(bitmap2);
				mode1ImageView2.setBackgroundDrawable(bitmapDrawable2);
			}
		}

		String photo3 = speech3.getPhoto();
		if (photo3 != null && !"".equals(photo3.trim())) {
			bitmap3 = ImageUtil.loadBitmap(photo3, true);
			if (bitmap3 != null) {
				BitmapDrawable bitmapDrawable3 = new BitmapDrawable(bitmap3);
				mode1ImageView3.setBackgroundDrawable(bitmapDrawable3);
			}
		}

		Bitmap bitmap4, bitmap5;
		bitmap4 = bitmap5 = null;
		String photo4 = speech4.getPhoto();
		if (photo4 != null && !"".equals(photo4.trim())) {
			bitmap4 = ImageUtil.loadBitmap(photo4, true);
			if (bitmap4 != null) {
				BitmapDrawable bitmapDrawable4 = new BitmapDrawable(bitmap4);
				mode2ImageView1.setBackgroundDrawable(bitmapDrawable4);
			}
		}
		String photo5 = speech5.getPhoto();
		if (photo5 != null && !"".equals(photo5.trim())) {
			bitmap5 = ImageUtil.loadBitmap(photo5, true);
			if (bitmap5 != null) {
				BitmapDrawable bitmapDrawable5 = new BitmapDrawable(bitmap5);
				mode2ImageView2.setBackgroundDrawable(bitmapDrawable5);
			}
		}

		// Any other stored value leaves both checkboxes as declared in the layout.
		if (mirrorMode == 1) {
			mirrorMode1Checkbox.setChecked(true);
			mirrorMode2Checkbox.setChecked(false);
		} else if (mirrorMode == 2) {
			mirrorMode1Checkbox.setChecked(false);
			mirrorMode2Checkbox.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		// The mode rows flip both checkboxes and save the mode at once. Edit labels and images
		// first record their slot and then open a dialog. For example, tapping the second mode-2
		// image sets currentEditImageId to 5, so the chosen picture goes to record 5 and
		// mode2ImageView2.
		switch (v.getId()) {
		case R.id.mirror_settings_mode1: {
			mirrorMode1Checkbox.setChecked(true);
			mirrorMode2Checkbox.setChecked(false);
			preferencesManager.saveMirrorMode(1);
			break;
		}
		case R.id.mirror_settings_speech1_edit:
			currentEidtSpeechId = 1;
			speechEdit();
			break;

		case R.id.mirror_settings_speech2_edit:
			currentEidtSpeechId = 2;
			speechEdit();
			break;

		case R.id.mirror_settings_speech3_edit:
			currentEidtSpeechId = 3;
			speechEdit();
			break;
		case R.id.mirror_settings_mode1_image1:
			currentEditImageId = 1;
			photoSelect();
			break;
		case R.id.mirror_settings_mode1_image2:
			currentEditImageId = 2;
			photoSelect();
			break;
		case R.id.mirror_settings_mode1_image3:
			currentEditImageId = 3;
			photoSelect();
			break;
		case R.id.mirror_settings_mode2: {
			mirrorMode1Checkbox.setChecked(false);
			mirrorMode2Checkbox.setChecked(true);
			preferencesManager.saveMirrorMode(2);
			break;
		}
		case R.id.mirror_settings_mode2_image1:
			currentEditImageId = 4;
			photoSelect();
			break;
		case R.id.mirror_settings_mode2_image2:
			currentEditImageId = 5;
			photoSelect();
			break;

		case R.id.common_top_right_button:
			SystemUtils.startActivity(this, MirrorHelpActivity.class, null);
			break;

		default:
			break;
		}

	}

	/**
	 * 内容编辑
	 */
	private void speechEdit() {
		// Opens a dialog with an empty field. Confirm shows the text on the label for
		// currentEidtSpeechId and stores it under that same id, even when the text is empty.
		// Cancel changes nothing.
		final EditText et = new EditText(this);
		new AlertDialog.Builder(this).setTitle(getString(R.string.voice_keyword2)).setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String speech = et.getText().toString();
						if (currentEidtSpeechId == 1) {
							speechTextView1.setText(speech);
						} else if (currentEidtSpeechId == 2) {
							speechTextView2.setText(speech);
						} else if (currentEidtSpeechId == 3) {
							speechTextView3.setText(speech);
						}
						ApplicationInit.dataHelper.updateSpeechById(currentEidtSpeechId, speech);
						
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * 图片选择
	 */
	private void photoSelect() {
		// The chooser opens only when external storage is present. Otherwise a toast is shown and
		// no slot is updated.
		if (FileUtils.existSDCard()) {
			showDialog();
		} else {
			ToastManager.showLongToast(this, getString(R.string.sdcard_null));
		}
	}

	/**
	 * 提示选择菜单
	 */
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.select_pictrue)).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 这里item是根据选择的方式,
				switch (which) {
				case 0:// 本地相册
					Intent intentFromGallery = new Intent();
					intentFromGallery.setAction(Intent.ACTION_PICK);
					intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intentFromGallery, PHOTO_REQUEST_LOCAL);
					break;
				case 1:// 相机
					// Each capture gets its own time-stamped file: a time of 1000 gives
					// getImageTempPath() + "1000.jpg". If storage is missing at this point, no
					// output file is passed and tempImage keeps its previous value.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					FileUtils fileUtils = new FileUtils();
					if (FileUtils.existSDCard()) {
						long time = System.currentTimeMillis();
						tempImage = fileUtils.getImageTempPath() + time +".jpg";
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempImage)));
					}
					startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
					break;
				default:
					break;
				}
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * The camera may run while this screen, or its process, is destroyed and made again, so the
	 * output file and the slot are kept for onActivityResult.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempImage", tempImage);
		outState.putInt("currentEditImageId", currentEditImageId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// resultCode is not read. The gallery branch acts whenever data is non-null: it resolves
		// the URI to a file path, stores that path for the slot, then draws it. A slot outside 1
		// to 5 is stored but not drawn.
		if (requestCode == PHOTO_REQUEST_LOCAL) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				String imagePath = ImageUtil.getRealPath(uri, this);
		
				ApplicationInit.dataHelper.updateUriById(currentEditImageId, imagePath);

				Bitmap bitmap = ImageUtil.loadBitmap(imagePath, true);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

				if (currentEditImageId == 1) {
					mode1ImageView1.setBackgroundDrawable(bitmapDrawable);
				} else if (currentEditImageId == 2) {
					mode1ImageView2.setBackgroundDrawable(bitmapDrawable);
				} else if (currentEditImageId == 3) {
					mode1ImageView3.setBackgroundDrawable(bitmapDrawable);
				} else if (currentEditImageId == 4) {
					mode2ImageView1.setBackgroundDrawable(bitmapDrawable);
				} else if (currentEditImageId == 5) {
					mode2ImageView2.setBackgroundDrawable(bitmapDrawable);
				}
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			new FileUtils();
			// For the camera, the existence of the file at tempImage, set in showDialog or
			// restored in onCreate, is the only sign that a picture was written. The slot-to-view
			// mapping matches the gallery branch.
			if (tempImage != null) {
				File picture = new File(tempImage);
				if (picture != null && picture.exists()) {
					String imagePath = picture.getPath();
					
					ApplicationInit.dataHelper.updateUriById(currentEditImageId, imagePath);
					Bitmap bitmap = ImageUtil.loadBitmap(imagePath, true);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					if (currentEditImageId == 1) {
						mode1ImageView1.setBackgroundDrawable(bitmapDrawable);
					} else if (currentEditImageId == 2) {
						mode1ImageView2.setBackgroundDrawable(bitmapDrawable);
					} else if (currentEditImageId == 3) {
						mode1ImageView3.setBackgroundDrawable(bitmapDrawable);
					} else if (currentEditImageId == 4) {
						mode2ImageView1.setBackgroundDrawable(bitmapDrawable);
					} else if (currentEditImageId == 5) {
						mode2ImageView2.setBackgroundDrawable(bitmapDrawable);
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
