/*
 * Exercises CameraActivity under Robolectric without a real camera or preview surface.
 * startSurface fires the registered surface callbacks so the activity opens its camera and starts
 * the preview, then reads that camera back from the activity's mCamera field. Every test therefore
 * calls startSurface before tapping flash or the shutter. takePicture presses the shutter and
 * completes the autofocus. drag sends one down, move and up sequence to a view. Ghost and external
 * storage settings are written before the activity is built, and the assertions show that these
 * stored values decide what appears once a picture is taken.
 */
package beckett.kuso.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import beckett.kuso.MainActivity;
import beckett.kuso.R;
import beckett.kuso.TestSupport;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.more.CameraSettingsActivity;
import beckett.kuso.system.FileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/**
	 * One long test, because each step relies on the state the step before it left: the camera,
	 * the picture on screen and the placed ghost.
	 */
	@Test
	public void previewFlashPictureWithGhostDragSaveShareBackAndSettings() {
		// External storage must report mounted, or the save tap gives the storage toast instead of
		// writing a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PreferencesManager preferences = new PreferencesManager(main);
		// With index 2 stored, the assertions below expect ghostImage1 to show a bitmap built from
		// R.drawable.ghost3.
		preferences.saveGhostImageDraw1(2);
		preferences.saveGhostAlpha(120);
		// With size 0.5, the assertion below expects the turned ghost bitmap to be half the
		// display width, within one pixel.
		preferences.saveGhostSize(0.5f);
		main.findViewById(R.id.launcher_camera).performClick();
		// The launcher click has already asked for CameraActivity. Keeping the controller lets the
		// end of the test pause and stop that same activity.
		ActivityController<CameraActivity> controller = TestSupport.open(main, CameraActivity.class);
		CameraActivity activity = controller.get();
		Camera camera = startSurface(activity);
		assertTrue(shadowOf(camera).isPreviewing());
		// The preview starts in auto flash mode, and the tap loop below begins from it.
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.getParameters().getFlashMode());

		ImageView flash = (ImageView) activity.findViewById(R.id.flash);
		// Each tap moves one step along on, off, auto and back to on. The fourth entry checks the
		// wrap-around, and icons pairs one drawable with each mode by index.
		String[] modes = { Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF,
				Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON };
		int[] icons = { R.drawable.flash_on, R.drawable.flash_off, R.drawable.flash_on_auto, R.drawable.flash_on };
		for (int i = 0; i < modes.length; i++) {
			flash.performClick();
			assertEquals(modes[i], camera.getParameters().getFlashMode());
			assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
		}

		// Once the picture arrives, the preview stops and the picture, the save/share bar and the
		// movable-ghost hint dialog appear.
		takePicture(activity, camera);
		assertEquals(activity.getString(R.string.image_can_move),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(shadowOf(camera).isPreviewing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_save_share_layout).getVisibility());
		ImageView ghost = (ImageView) activity.findViewById(R.id.ghostImage1);
		assertEquals(View.VISIBLE, ghost.getVisibility());
		assertEquals(120, ghost.getImageAlpha());
		Bitmap picture = ((BitmapDrawable) ghost.getDrawable()).getBitmap();
		assertEquals(R.drawable.ghost3, shadowOf(shadowOf(picture).getCreatedFromBitmap()).getCreatedFromResId());
		// turned 270 degrees, its width is half the display width
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth() / 2f, picture.getWidth(), 1);
		// The ghost should move by exactly the finger's offset: a drag of (10, -5) moves its left
		// edge by +10 and its top edge by -5.
		int left = ghost.getLeft();
		int top = ghost.getTop();
		drag(ghost, 10, -5);
		assertEquals(left + 10, ghost.getLeft());
		assertEquals(top - 5, ghost.getTop());

		activity.findViewById(R.id.save).performClick();
		String saved = ShadowToast.getTextOfLatestToast();
		// The toast reads save_to followed by the full file path, so the path must lie under the
		// camera folder and end in .jpg.
		String prefix = activity.getString(R.string.save_to) + new FileUtils().getCameraPath();
		assertTrue(saved, saved.startsWith(prefix) && saved.endsWith(".jpg"));
		// Removing the save_to prefix from the toast leaves the saved file's path, which must
		// exist as a file.
		assertTrue(new File(saved.substring(activity.getString(R.string.save_to).length())).isFile());

		activity.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

		// Back while a picture is shown returns to the live preview and hides the picture UI and
		// the ghost, but does not finish. Compare the last test, where back from the preview
		// finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout2).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.camera_save_share_layout).getVisibility());
		assertEquals(View.GONE, ghost.getVisibility());

		activity.findViewById(R.id.settings).performClick();
		assertEquals(CameraSettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Stopping stores the flash mode that was last set (ON after the loop), which the
		// assertion reads back as 1, and removes the activity's sensor listener.
		controller.pause().stop();
		assertEquals(1, preferences.getFlashMode());
		assertFalse(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).hasListener(activity));
	}

	/** A camera that takes no flash mode, as on a device without flash. */
	@Implements(Camera.class)
	public static class NoFlash extends ShadowCamera {
		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			// Every parameter change throws, so the flash tap below must tolerate a failed
			// setParameters and leave the preview running.
			throw new RuntimeException("setParameters failed");
		}
	}

	@Test
	@Config(shadows = NoFlash.class)
	public void flashTapOnCameraWithoutFlashKeepsPreview() {
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		Camera camera = startSurface(activity);
		activity.findViewById(R.id.flash).performClick();
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void sixthGhostShowsQuarterSizeAndFixedGhostsStayPut() {
		PreferencesManager preferences = new PreferencesManager(RuntimeEnvironment.getApplication());
		preferences.saveGhostImageDraw1(5);
		preferences.saveGhostSize(0.6f);
		// With moving turned off, the drag must leave the ghost where it was.
		preferences.saveGhostMoveable(false);
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		takePicture(activity, startSurface(activity));
		ImageView ghost = (ImageView) activity.findViewById(R.id.ghostImage2);
		assertEquals(View.VISIBLE, ghost.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ghostImage1).getVisibility());
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth() * 0.15f, ((BitmapDrawable) ghost.getDrawable()).getBitmap().getWidth(), 1);
		int left = ghost.getLeft();
		drag(ghost, 10, 0);
		assertEquals(left, ghost.getLeft());

		// movable by setting, a second tap within a second fixes it
		preferences.saveGhostMoveable(true);
		// A new activity is built so it starts up reading the changed movable setting.
		activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		takePicture(activity, startSurface(activity));
		ghost = (ImageView) activity.findViewById(R.id.ghostImage2);
		left = ghost.getLeft();
		// drag stamps its events 0 to 20 ms, so the second drag lands within a second of the
		// first. The first drag moves the ghost by 10, the second pins it, and the total shift
		// stays 10.
		drag(ghost, 10, 0);
		drag(ghost, 10, 0);
		assertEquals(left + 10, ghost.getLeft());
	}

	@Test
	public void withoutStorageSaveToastsAndBackFromPreviewCloses() {
		// With storage removed, save can only show the sdcard_null toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		takePicture(activity, startSurface(activity));
		activity.findViewById(R.id.save).performClick();
		assertEquals(activity.getString(R.string.sdcard_null), ShadowToast.getTextOfLatestToast());

		// A fresh activity that has only the live preview: back there finishes the activity
		// instead of going back to a preview.
		activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		startSurface(activity);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	/** The system makes the preview surface: the screen opens the camera and starts the preview. */
	private static Camera startSurface(CameraActivity activity) {
		// The fake holder keeps the callbacks the activity registered. Each one gets
		// surfaceCreated and then surfaceChanged with RGBA_8888 at 480x800, as a device would send
		// them.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.camera))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		}
		// This reflective read depends on the activity's field being named exactly mCamera.
		// Renaming the field breaks every test here.
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	/** The shutter, then the camera focuses and hands over the picture. */
	private static void takePicture(CameraActivity activity, Camera camera) {
		// The shutter hides layout2 and asks for autofocus. Firing the focus callback with
		// success, then idling the main looper, runs the capture work the activity posted.
		activity.findViewById(R.id.take).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.layout2).getVisibility());
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.hasRequestedAutoFocus());
		shadow.invokeAutoFocusCallback(true, camera);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Touch points start at (100, 100) and end at (100 + dx, 100 + dy), with event times 0, 10 and
	 * 20 ms.
	 */
	private static void drag(View view, int dx, int dy) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}
}
