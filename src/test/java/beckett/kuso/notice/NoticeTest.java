/*
 * Tests NoticeActivity, started as a push notification starts it, against the test KusoServer.
 * served() reads the same notice JSON the activity loads, so the expected title, image URL, like
 * count and id all come from the server's own data. The screen loads in the background, so tests
 * poll with TestSupport.waitFor until the GIF drawable, the server counters or the log entries
 * appear. The tests cover showing and caching the GIF, back opening LoadingActivity, and each item
 * of the menu dialog. They also cover the error layout while the server is stopped and the retry
 * once it is back.
 */
package beckett.kuso.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import beckett.kuso.LoadingActivity;
import beckett.kuso.R;
import beckett.kuso.TestSupport;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.net.HttpManager;
import beckett.kuso.net.HttpUrlConfig;
import beckett.kuso.system.FileUtils;
import beckett.kuso.system.ImageUtil;
import beckett.kuso.user.UserLoginActivity;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.regex.Pattern;

import kusoserver.KusoServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	private final KusoServer server = TestSupport.server();

	/** Started as the push notification starts it. */
	private static NoticeActivity notice() {
		// Storage is mounted before the activity is built, because the notice GIF is written into
		// the image cache.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(NoticeActivity.class).setup().get();
	}

	/** The notice image as the server sends it. */
	private static JSONObject served() throws Exception {
		return new JSONObject(HttpManager.openUrl(HttpUrlConfig.getNoticeImageUrl(), null));
	}

	private static byte[] gif(String url) throws Exception {
		return ImageUtil.readInputStream(HttpManager.getRequest(url));
	}

	private static void waitForGif(NoticeActivity notice) {
		final ImageView view = (ImageView) notice.findViewById(R.id.notice_imageview);
		// The view holds a GifDrawable only once the GIF has been downloaded and decoded.
		TestSupport.waitFor(() -> view.getDrawable() instanceof GifDrawable);
	}

	@Test
	public void noticeShowsServerGifWithTitleAndBackOpensLoading() throws Exception {
		JSONObject served = served();
		String url = served.getString("imageUrl");
		File cached = new File(new FileUtils().getImagePath() + ImageUtil.getImageFileName(url));
		// The cache is deleted first, so the bytes compared below were written by this run.
		cached.delete();
		NoticeActivity notice = notice();
		waitForGif(notice);
		assertEquals(View.GONE, notice.findViewById(R.id.notice_loading_progressbar).getVisibility());
		// The shown title is the served des value, URL-decoded as UTF-8.
		assertEquals(URLDecoder.decode(served.getString("des"), "utf-8"),
				((TextView) notice.findViewById(R.id.notice_title)).getText().toString());
		assertArrayEquals(gif(url), Files.readAllBytes(cached.toPath()));

		notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(notice.isFinishing());
		Intent loading = shadowOf(notice).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		// Leaving with back opens LoadingActivity with from_notice set to true.
		assertTrue(loading.getBooleanExtra("from_notice", false));
	}

	@Test
	public void noticeMenuLikesOnceCollectsAfterLoginDownloadsAndShares() throws Exception {
		// nanoTime keeps the address unique, so addUser never meets an existing account.
		final KusoServer.User user = server.addUser("n" + System.nanoTime() + "@example.com", "pass", "n");
		JSONObject served = served();
		final int id = served.getInt("id");
		// The server's like count is read before any tap, so the single like can be checked
		// against it.
		final int dings = server.dings(id);
		NoticeActivity notice = notice();
		waitForGif(notice);
		notice.findViewById(R.id.notice_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		TextView likes = (TextView) menu.findViewById(R.id.dialog_image_papermore_ding_text);
		assertEquals("赞 " + served.getLong("ding"), likes.getText().toString());

		menu.findViewById(R.id.dialog_image_paper_more_ding).performClick();
		assertEquals("赞+1", ShadowToast.getTextOfLatestToast());
		// The first like raises the shown count by one at once, before the server confirms it.
		assertEquals("赞 " + (served.getLong("ding") + 1), likes.getText().toString());
		menu.findViewById(R.id.dialog_image_paper_more_ding).performClick();
		// A second like is refused with a toast, and the server count only reaches one more than
		// before.
		assertEquals("你也不能老顶啊!", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> server.dings(id) == dings + 1);

		menu.findViewById(R.id.dialog_image_paper_more_collect).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("该功能需要登录后使用", ((TextView) ask.findViewById(R.id.dialog_text1)).getText().toString());
		// Collecting while logged out asks for login; dialog_text3 opens the login screen.
		ask.findViewById(R.id.dialog_text3).performClick();
		TestSupport.follow(notice, UserLoginActivity.class);
		// Storing the user id directly counts as logged in, and then collecting succeeds.
		new PreferencesManager(notice).saveUserId(user.id);
		menu.findViewById(R.id.dialog_image_paper_more_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> server.collects(user.id).contains(id));

		menu.findViewById(R.id.dialog_image_paper_more_download).performClick();
		String url = served.getString("imageUrl");
		File downloaded = new File(new FileUtils().getDownloadPath() + ImageUtil.getImageFileName(url));
		// The download toast names the file in the download folder, which holds the same bytes as
		// the served GIF.
		assertEquals("已下载到" + downloaded.getPath(), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(gif(url), Files.readAllBytes(downloaded.toPath()));

		File cached = new File(new FileUtils().getImagePath() + ImageUtil.getImageFileName(url));
		cached.delete();
		server.fileMode(KusoServer.FileMode.CUT);
		try {
			// Sharing first needs the GIF in the cache; with the response cut off, no share is
			// started and no cached file is left.
			menu.findViewById(R.id.dialog_image_paper_more).performClick();
			final long end = System.currentTimeMillis() + 2000;
			// A fixed two-second wait, since no event signals that the failed share has given up.
			TestSupport.waitFor(() -> System.currentTimeMillis() > end);
			assertNull(shadowOf(notice).getNextStartedActivity());
			assertFalse(cached.exists());
		} finally {
			server.fileMode(KusoServer.FileMode.NORMAL);
		}
		menu.findViewById(R.id.dialog_image_paper_more).performClick();
		TestSupport.waitFor(() -> shadowOf(notice).peekNextStartedActivity() != null);
		// The started intent wraps the send intent in EXTRA_INTENT, and the send intent carries
		// the cached file as its stream.
		Intent send = shadowOf(notice).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(cached), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(gif(url), Files.readAllBytes(cached.toPath()));

		menu.findViewById(R.id.dialog_image_paper_more_wxpyq).performClick();
		final String des = URLDecoder.decode(served.getString("des"), "utf-8");
		// Pattern.quote keeps the link and the title literal inside the regular expression; the
		// thumb size only has to be a positive number.
		final String sent = "sendReq .* scene=1 " + Pattern.quote("link=" + HttpUrlConfig.getImageShowForAppUrl(id))
				+ " thumb=[1-9]\\d* " + Pattern.quote("title=" + des);
		// The WeChat moments share is checked through its log line under the WXAPI tag, with scene
		// 1.
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(item -> item.msg.matches(sent)));
	}

	@Test
	public void noticeShowsErrorLayoutWhenServerIsDownAndTapRetries() {
		NoticeActivity notice;
		final View error;
		// The server is stopped before the activity is built, so the very first load fails;
		// finally restarts it for the retry.
		server.stop();
		try {
			notice = notice();
			error = notice.findViewById(R.id.notice_net_error_layout);
			TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, notice.findViewById(R.id.notice_loading_progressbar).getVisibility());
			assertEquals(View.GONE, notice.findViewById(R.id.notice_imgTitleLayout).getVisibility());
			notice.findViewById(R.id.notice_menu).performClick();
			// With no image loaded, the menu tap opens no dialog.
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			server.restart();
		}
		// A tap on the error layout hides it, shows the progress bar and loads again, this time
		// with the title layout shown.
		error.performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, notice.findViewById(R.id.notice_loading_progressbar).getVisibility());
		waitForGif(notice);
		assertEquals(View.VISIBLE, notice.findViewById(R.id.notice_imgTitleLayout).getVisibility());
	}
}
