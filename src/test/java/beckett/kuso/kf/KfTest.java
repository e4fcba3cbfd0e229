/*
 * Submits the query form of name, card number, hotel, dates and count to the test server, and
 * checks what opens afterwards, help, sharing and the failure path. A successful submit stores one
 * settings record and opens a browser view of the query page. Coming back from that browser opens
 * the loading screen, so the controller's stop, restart and resume order matters. Sharing is
 * checked through the WXAPI log lines that lastWxRequest reads.
 */
package beckett.kuso.kf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static beckett.kuso.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import beckett.kuso.LoadingActivity;
import beckett.kuso.MainActivity;
import beckett.kuso.R;
import beckett.kuso.TestSupport;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kusoserver.KusoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KfTest {

	@Test
	public void formReachesServerOpensQueryPageAndComingBackOpensLoadingWithHelpAndShare() {
		KusoServer server = TestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.launcher_image1).performClick();
		ActivityController<KfActivity> controller = TestSupport.open(main, KfActivity.class);
		KfActivity kf = controller.get();
		assertEquals("查开房", text(kf, R.id.common_top_title));
		int[] fields = { R.id.et_name, R.id.et_cardno, R.id.et_hotel, R.id.et_nums };
		String[] values = { "张三", "110101199001011234", "如家 人民路店", "2" };
		for (int i = 0; i < fields.length; i++) {
			((EditText) kf.findViewById(fields[i])).setText(values[i]);
		}
		// DatePicker months are zero-based and shown with no padding, so 2024, 0, 5 becomes
		// "2024-1-5".
		pickDate(kf, R.id.et_checkIn, 2024, 0, 5);
		pickDate(kf, R.id.et_checkOut, 2024, 11, 31);
		assertEquals("2024-1-5", text(kf, R.id.et_checkIn));
		assertEquals("2024-12-31", text(kf, R.id.et_checkOut));

		// Counting first lets the test find its own record among any the server already holds.
		int before = server.kfSettings().size();
		kf.findViewById(R.id.btn_start).performClick();
		TestSupport.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> sent = server.kfSettings();
		assertEquals(before + 1, sent.size());
		// The record's order differs from the screen: the count, typed fourth, is sent last after
		// both dates.
		assertEquals(Arrays.asList("张三", "110101199001011234", "如家 人民路店", "2024-1-5", "2024-12-31", "2"),
				Arrays.asList(sent.get(before).values().toArray()));
		Intent browser = shadowOf(kf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().endsWith("/KusoServlet/kf_query.jsp"));
		// Only this first return from the browser opens the loading screen; a plain pause and
		// resume afterwards starts nothing.
		controller.pause().stop().restart().resume(); // back from the browser
		assertEquals(LoadingActivity.class.getName(), shadowOf(kf).getNextStartedActivity().getComponent().getClassName());
		controller.pause().resume();
		assertNull(shadowOf(kf).getNextStartedActivity());

		kf.findViewById(R.id.btn_help).performClick();
		KfHelpActivity help = TestSupport.follow(kf, KfHelpActivity.class);
		assertEquals("帮助", text(help, R.id.common_top_title));

		TextView share = (TextView) kf.findViewById(R.id.common_top_right_button);
		assertEquals("分享此功能", share.getText().toString());
		share.performClick();
		// The first share option sends scene 0 and the second scene 1, both linking to the
		// settings page.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_wx).performClick();
		assertTrue(lastWxRequest().contains("scene=0 link=http://203.0.113.10:8080/KusoServlet/kf_setting.jsp"));
		share.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pyq).performClick();
		assertTrue(lastWxRequest().contains("scene=1 link=http://203.0.113.10:8080/KusoServlet/kf_setting.jsp"));
		assertTrue(lastWxRequest().endsWith("title=查查你的他（她）去开房没？"));
	}

	@Test
	public void serverDownToastsFailureAndOpensNothing() {
		KusoServer server = TestSupport.server();
		ActivityController<KfActivity> controller = Robolectric.buildActivity(KfActivity.class).setup();
		KfActivity kf = controller.get();
		// The server is stopped only around the tap, and restarted in finally so it stays up even
		// if the wait times out.
		server.stop();
		try {
			kf.findViewById(R.id.btn_start).performClick();
			TestSupport.waitFor(() -> "设置失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.restart();
		}
		// Without a successful submit there is no browser to return from, so the return opens
		// nothing.
		controller.pause().stop().restart().resume();
		assertNull(shadowOf(kf).getNextStartedActivity());
	}

	/**
	 * Opens the date dialog from the field, sets the date and confirms, then idles the main looper
	 * so work posted by the confirm runs before the field is read.
	 */
	private static void pickDate(KfActivity kf, int field, int year, int month, int day) {
		kf.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the latest WXAPI message; with none logged, get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	private static String lastWxRequest() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
		return logs.get(logs.size() - 1).msg;
	}
}
