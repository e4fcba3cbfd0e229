/*
 * Robolectric tests of the settings screens reached from rows of the mine tab: IQ test, fart,
 * ghost camera, mirror and pay settings. Each test taps a row through row(), then drives the
 * screen's dialogs through ShadowAlertDialog. It checks both the text on screen and what
 * PreferencesManager or ApplicationInit.dataHelper now holds. confirm() presses a dialog's
 * positive button and idles the main looper so the click handler has run before anything is
 * asserted. png() writes a real PNG from the test resources, so screens given a gallery or camera
 * picture have a file they can decode.
 */
package beckett.kuso.more;

import static beckett.kuso.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import beckett.kuso.ApplicationInit;
import beckett.kuso.R;
import beckett.kuso.TestSupport;
import beckett.kuso.camera.CameraPictrueSize;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.database.SqlDataHelper;
import beckett.kuso.mine.MineActivity;
import beckett.kuso.mine.MineTest;
import beckett.kuso.mirror.MirrorHelpActivity;
import beckett.kuso.tools.ToolsSupport;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The settings screens that the mine tab opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The mine tab, then the settings row. */
	private static MineActivity row(int id) {
		// MineTest.mineTab() gives the mine tab; the tapped row starts its screen, which the
		// caller then picks up with TestSupport.follow or TestSupport.open.
		MineActivity mine = MineTest.mineTab();
		mine.findViewById(id).performClick();
		return mine;
	}

	private static AlertDialog confirm(AlertDialog dialog) {
		// The dialog is returned so a caller can keep using it after confirming.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
		return dialog;
	}

	private static File png(File file) throws Exception {
		// Every picture file gets the same icon from the test resources.
		InputStream in = SettingsTest.class.getResourceAsStream("/kusoserver/icon2.png");
		// Parent directories are created because a path such as the camera's output file may point
		// into a folder that does not exist yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), in.readAllBytes());
		return file;
	}

	@Test
	public void iqSettingsStoreSoundAndPicture() {
		// open gives a controller, so the test can run pause and stop; the picture choice is
		// checked in preferences only after those steps.
		ActivityController<IQTestSettingActivity> controller = TestSupport.open(row(R.id.iq_test), IQTestSettingActivity.class);
		IQTestSettingActivity iq = controller.get();
		PreferencesManager prefs = new PreferencesManager(iq);
		// One tap on the sound row unchecks the box and stores false at once, which shows that
		// sound starts on.
		iq.findViewById(R.id.iq_test_setting_volumn).performClick();
		assertFalse(((CheckBox) iq.findViewById(R.id.iq_test_setting_volumn_checkbox)).isChecked());
		assertFalse(prefs.getIqTestSound());

		iq.findViewById(R.id.iq_test_setting_image).performClick();
		// In this dialog item 1 is the gallery pick and item 0 the default image.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(iq).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/9");
		shadowOf(iq).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// A picked picture shows the local_image label, not its URI.
		assertEquals(iq.getString(R.string.local_image), text(iq, R.id.iq_test_setting_image_url));
		// a cancelled pick keeps the picture
		shadowOf(iq).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		controller.pause().stop();
		assertEquals(picked.toString(), prefs.getIqTestImage());

		// Restarting the same screen and choosing item 0 puts back the default image; after stop,
		// no image is stored.
		controller.restart().resume();
		iq.findViewById(R.id.iq_test_setting_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(iq.getString(R.string.default_image), text(iq, R.id.iq_test_setting_image_url));
		controller.pause().stop();
		assertNull(prefs.getIqTestImage());
	}

	@Test
	public void fartSettingsPreviewAndStoreSoundAndSeconds() {
		ToolsSupport.installSounds(1000);
		FartSettingsActivity fart = TestSupport.follow(row(R.id.fart), FartSettingsActivity.class);
		PreferencesManager prefs = new PreferencesManager(fart);

		fart.findViewById(R.id.fart_setting_sound_layout).performClick();
		AlertDialog sounds = ShadowAlertDialog.getLatestAlertDialog();
		// Picking item 2 plays its sound, raw f11, at once as a preview; nothing is stored until
		// the dialog is confirmed.
		shadowOf(sounds).clickOnItem(2);
		ShadowMediaPlayer preview = ToolsSupport.sound(R.raw.f11);
		assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
		// Confirming stops the preview, stores index 2 and shows its name.
		confirm(sounds);
		assertEquals(ShadowMediaPlayer.State.STOPPED, preview.getState());
		assertEquals(2, prefs.getFartValue());
		assertEquals("连环屁", text(fart, R.id.fart_setting_sound_value));

		// a pick that is cancelled is not stored, and the dialog marks the stored sound again
		fart.findViewById(R.id.fart_setting_sound_layout).performClick();
		sounds = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sounds).clickOnItem(4);
		// Choosing another item releases the previous preview player, which is why it reaches END.
		assertEquals(ShadowMediaPlayer.State.END, preview.getState());
		// The negative button discards the pick; idling the looper lets that click handler run.
		sounds.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prefs.getFartValue());
		fart.findViewById(R.id.fart_setting_sound_layout).performClick();
		// When reopened, the dialog checks the stored item 2 again, not the discarded pick 4.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

		fart.findViewById(R.id.fart_setting_second_layout).performClick();
		AlertDialog seconds = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = (EditText) seconds.findViewById(R.id.set_fart_scond);
		// The seconds dialog opens with 9 before anything is stored.
		assertEquals("9", edit.getText().toString());
		edit.setText("5");
		confirm(seconds);
		assertEquals(5, prefs.getFartSecond());
		assertEquals("5", text(fart, R.id.fart_setting_time_value));
		fart.findViewById(R.id.fart_setting_second_layout).performClick();
		seconds = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) seconds.findViewById(R.id.set_fart_scond)).setText("five");
		confirm(seconds);
		assertEquals(5, prefs.getFartSecond());
		assertEquals("5", text(fart, R.id.fart_setting_time_value));
	}

	@Test
	public void cameraSettingsStoreGhostAlphaMovableAndSize() {
		MineActivity mine = row(R.id.ghost_camera);
		CameraSettingsActivity camera = TestSupport.follow(mine, CameraSettingsActivity.class);
		PreferencesManager prefs = new PreferencesManager(camera);

		camera.findViewById(R.id.camera_settings_image).performClick();
		AlertDialog ghosts = ShadowAlertDialog.getLatestAlertDialog();
		((GridView) ghosts.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		confirm(ghosts);
		assertEquals(2, prefs.getGhostImageDraw1());

		camera.findViewById(R.id.camera_settings_image_transparency).performClick();
		AlertDialog alpha = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar alphaBar = (SeekBar) alpha.findViewById(R.id.image_seekbar);
		assertEquals(19, alphaBar.getProgress()); // the stored 50 of 255
		alphaBar.setProgress(40);
		confirm(alpha);
		// Progress maps to alpha as progress * 255 / 100 in integers: 40 * 255 / 100 = 102. Back
		// the other way, 50 * 100 / 255 = 19.6 is cut to the 19 read above.
		assertEquals(102, prefs.getGhostAlpha());

		CheckBox movable = (CheckBox) camera.findViewById(R.id.camera_settings_image_checkbox);
		// Movable starts checked; a tap on the layout toggles it and stores the new value at once.
		assertTrue(movable.isChecked());
		camera.findViewById(R.id.camera_settings_image_moveable_layout).performClick();
		assertFalse(movable.isChecked());
		assertFalse(prefs.getGhostMoveable());

		camera.findViewById(R.id.camera_settings_image_size).performClick();
		// The size screen writes each progress change straight to preferences as progress / 100,
		// with no confirm step.
		CameraPictrueSize size = TestSupport.follow(camera, CameraPictrueSize.class);
		SeekBar sizeBar = (SeekBar) size.findViewById(R.id.image_seekbar);
		assertEquals(70, sizeBar.getProgress());
		sizeBar.setProgress(98);
		assertEquals(0.98f, prefs.getGhostSize(), 0.0001f);
		sizeBar.setProgress(99);
		// The size is kept within 0.02 to 0.98: progress 99 reads back 0.98 and progress 1 reads
		// back 0.02.
		assertEquals(0.98f, prefs.getGhostSize(), 0.0001f);
		sizeBar.setProgress(2);
		assertEquals(0.02f, prefs.getGhostSize(), 0.0001f);
		sizeBar.setProgress(1);
		assertEquals(0.02f, prefs.getGhostSize(), 0.0001f);
	}

	@Test
	public void mirrorSettingsStoreModePhrasesAndPictures() throws Exception {
		// Picture slots need mounted storage, as mirrorPicturesNeedStorage shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MineActivity mine = row(R.id.kuso_mirror);
		ActivityController<MirrorSettingActivity> controller = TestSupport.open(mine, MirrorSettingActivity.class);
		MirrorSettingActivity mirror = controller.get();
		PreferencesManager prefs = new PreferencesManager(mirror);
		SqlDataHelper data = ApplicationInit.dataHelper;

		mirror.findViewById(R.id.mirror_settings_mode2).performClick();
		assertEquals(2, prefs.getMirrorMode());
		// The two mode checkboxes exclude each other: choosing mode 2 unchecks mode 1.
		assertTrue(((CheckBox) mirror.findViewById(R.id.mirror_settings_mode2_checkbox)).isChecked());
		assertFalse(((CheckBox) mirror.findViewById(R.id.mirror_settings_mode1_checkbox)).isChecked());
		mirror.findViewById(R.id.mirror_settings_mode1).performClick();
		assertEquals(1, prefs.getMirrorMode());

		int[] edits = { R.id.mirror_settings_speech1_edit, R.id.mirror_settings_speech2_edit, R.id.mirror_settings_speech3_edit };
		// Edit row i writes slot i + 1; for example, the second row stores "魔镜2" as slot 2's
		// phrase.
		for (int i = 0; i < 3; i++) {
			mirror.findViewById(edits[i]).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText("魔镜" + (i + 1));
			confirm(dialog);
			assertEquals("魔镜" + (i + 1), data.getSpeechById(i + 1).getContent());
		}
		assertEquals("魔镜2", text(mirror, R.id.mirror_settings_speech2));

		// a gallery picture for slot 1
		View slot1 = mirror.findViewById(R.id.mirror_settings_mode1_image1);
		slot1.performClick();
		// For mirror picture slots item 0 is the gallery and item 1 the camera, the reverse of the
		// IQ picture dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(mirror).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picture = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png"));
		shadowOf(mirror).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The stored photo is the file path behind the picked URI, not the URI string.
		assertEquals(picture.getPath(), data.getSpeechById(1).getPhoto());
		assertTrue(((BitmapDrawable) slot1.getBackground()).getBitmap() != null);

		// a camera picture for slot 5, read back from the file the camera was told to write, by the
		// screen made again while the camera ran
		mirror.findViewById(R.id.mirror_settings_mode2_image2).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(mirror).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is written where the camera intent was told to save its output, much as a
		// camera would leave it.
		File shot = png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Recreating the screen before the result arrives means the new instance must still know
		// where the camera wrote its file.
		mirror = controller.recreate().get();
		// The camera result comes back with request code 2 and no data; the file is found through
		// the output path alone.
		shadowOf(mirror).callOnActivityResult(2, Activity.RESULT_OK, null);
		assertEquals(shot.getPath(), data.getSpeechById(5).getPhoto());
		assertTrue(mirror.findViewById(R.id.mirror_settings_mode2_image2).getBackground() instanceof BitmapDrawable);

		// a new screen shows what was stored
		mirror = TestSupport.follow(row(R.id.kuso_mirror), MirrorSettingActivity.class);
		assertEquals("魔镜3", text(mirror, R.id.mirror_settings_speech3));
		assertTrue(mirror.findViewById(R.id.mirror_settings_mode1_image1).getBackground() instanceof BitmapDrawable);

		// The top right button opens the mirror help screen.
		mirror.findViewById(R.id.common_top_right_button).performClick();
		MirrorHelpActivity help = TestSupport.follow(mirror, MirrorHelpActivity.class);
		assertEquals(help.getString(R.string.help), text(help, R.id.common_top_title));
	}

	@Test
	public void mirrorPicturesNeedStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MirrorSettingActivity mirror = TestSupport.follow(row(R.id.kuso_mirror), MirrorSettingActivity.class);
		// With storage removed, tapping a picture slot only shows the sdcard_null toast.
		mirror.findViewById(R.id.mirror_settings_mode1_image2).performClick();
		assertEquals(mirror.getString(R.string.sdcard_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunSeedsFiveMirrorRowsOnce() {
		ApplicationInit app = (ApplicationInit) RuntimeEnvironment.getApplication();
		assertEquals(5, ApplicationInit.dataHelper.getSpeechList().size());
		// A second onCreate adds no rows, so seeding happens only while fewer than the five rows
		// exist.
		app.onCreate();
		assertEquals(5, ApplicationInit.dataHelper.getSpeechList().size());
	}

	private static void edit(WeixinPaySettingActivity pay, int row, String text) {
		// The pay rows edit through a dialog whose view is a single EditText, the same as the
		// mirror phrase rows.
		pay.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		confirm(dialog);
	}

	@Test
	public void paySettingsEditAndStoreEachValue() {
		WeixinPaySettingActivity pay = TestSupport.follow(row(R.id.pay_setting), WeixinPaySettingActivity.class);
		PreferencesManager prefs = new PreferencesManager(pay);
		// The amount shows 10000 until one is stored.
		assertEquals("10000", text(pay, R.id.tv_pay_count));
		edit(pay, R.id.rl_paycount, "88.5");
		edit(pay, R.id.rl_payname, "张三");
		edit(pay, R.id.rl_payeename, "李四");
		assertEquals("88.5", prefs.getShowPayCount());
		assertEquals("张三", prefs.getPayName());
		assertEquals("李四", prefs.getPayeeName());
		assertEquals("88.5", text(pay, R.id.tv_pay_count));
		assertEquals("张三", text(pay, R.id.tv_payname));
		assertEquals("李四", text(pay, R.id.tv_payeename));
		// an empty amount keeps the old one; an empty name is stored
		edit(pay, R.id.rl_paycount, " ");
		edit(pay, R.id.rl_payname, "");
		assertEquals("88.5", prefs.getShowPayCount());
		assertEquals("", prefs.getPayName());
	}
}
