package beckett.kuso.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import beckett.kuso.MainActivity;
import beckett.kuso.R;
import beckett.kuso.camera.CameraActivity;
import beckett.kuso.fart.FartActivity;
import beckett.kuso.iqtest.IQTestActivity;
import beckett.kuso.kf.KfActivity;
import beckett.kuso.mirror.MirrorActivity;
import beckett.kuso.phone.UnlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolLauncherTest {

	@Test
	public void eachLauncherEntryOpensItsTool() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] ids = { R.id.launcher_iqtest, R.id.launcher_fart, R.id.launcher_camera, R.id.launcher_mirror,
				R.id.launcher_phone, R.id.launcher_image1 };
		Class<?>[] screens = { IQTestActivity.class, FartActivity.class, CameraActivity.class, MirrorActivity.class,
				UnlockActivity.class, KfActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
	}
}
