package beckett.kuso.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import beckett.kuso.MainActivity;
import beckett.kuso.R;
import beckett.kuso.TestSupport;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.image.Image;
import beckett.kuso.image.ImageListActivity;
import beckett.kuso.image.ImagePagerActivity;
import beckett.kuso.net.HttpManager;
import beckett.kuso.net.HttpUrlConfig;
import beckett.kuso.system.ImageUtil;
import beckett.kuso.system.SystemUtils;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kusoserver.KusoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private final KusoServer server = TestSupport.server();

	/**
	 * The GIF tab's first image opened in the pager, as a tap in the grid opens it. The storage has
	 * room to spare, so the icons' loaders don't empty the folder that the GIF downloads into.
	 */
	static ImagePagerActivity pager() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageListActivity list = TestSupport.tab(main, 1, ImageListActivity.class);
		final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.image_list)).getRefreshableView();
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		grid.performItemClick(null, 0, 0);
		return TestSupport.follow(list, ImagePagerActivity.class);
	}

	@SuppressWarnings("unchecked")
	static Image shown(ImagePagerActivity pager) {
		return ((ArrayList<Image>) pager.getIntent().getSerializableExtra("images")).get(0);
	}

	/** Opens the pager's menu and taps one of its entries. */
	static void menu(Activity pager, int entry) {
		pager.findViewById(R.id.image_pager_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}

	static List<String> wxRequests() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
			if (item.msg.startsWith("sendReq ")) {
				lines.add(item.msg);
			}
		}
		return lines;
	}

	/** The log line of a request with the image's link and title, a thumbnail or none. */
	static String wxRequest(int scene, Image image, boolean thumb) {
		return "sendReq app=\\S+ transaction=webpage\\d+ scene=" + scene + Pattern.quote(" link=" + HttpUrlConfig.getImageShowForAppUrl(image.id))
				+ " thumb=" + (thumb ? "[1-9]\\d*" : "0") + Pattern.quote(" title=" + image.des);
	}

	static byte[] gif(Image image) throws Exception {
		return ImageUtil.readInputStream(HttpManager.getRequest(image.imageUrl));
	}

	private Dialog weiboDialog(ImagePagerActivity pager, String text) {
		menu(pager, R.id.dialog_image_paper_more_sina);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_image_share_des)).setText(text);
		return dialog;
	}

	private KusoServer.Upload sendToWeibo(ImagePagerActivity pager, String text, String toast) {
		int before = server.uploads().size();
		ShadowToast.reset();
		weiboDialog(pager, text).findViewById(R.id.dialog_image_share_send).performClick();
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		List<KusoServer.Upload> uploads = server.uploads();
		return uploads.size() > before ? uploads.get(uploads.size() - 1) : null;
	}

	@Test
	public void shareToWeixinFriendAndMomentsFromPagerMenu() {
		ImagePagerActivity pager = pager();
		Image image = shown(pager);
		menu(pager, R.id.dialog_image_paper_more_wxfriend);
		TestSupport.waitFor(() -> wxRequests().size() == 1);
		menu(pager, R.id.dialog_image_paper_more_wxpyq);
		TestSupport.waitFor(() -> wxRequests().size() == 2);
		List<String> sent = wxRequests();
		assertTrue(sent.get(0), sent.get(0).matches(wxRequest(0, image, true)));
		assertTrue(sent.get(1), sent.get(1).matches(wxRequest(1, image, true)));
	}

	@Test
	public void weixinSendsLinkWithoutThumbnailWhenIconFails() {
		Image image = new Image();
		image.id = 7;
		image.des = "无图";
		image.iconUrl = "missing.png";
		new WeixinManager(RuntimeEnvironment.getApplication()).sendImageToWXFriend(image);
		TestSupport.waitFor(() -> wxRequests().size() == 1);
		assertTrue(wxRequests().get(0), wxRequests().get(0).matches(wxRequest(0, image, false)));
	}

	@Test
	public void shareToWeiboSignsInAndUploadsGifWithJoinedText() throws Exception {
		ImagePagerActivity pager = pager();
		Image image = shown(pager);
		assertEquals(null, AccessTokenKeeper.readAccessToken(pager));
		KusoServer.Upload upload = sendToWeibo(pager, "哈哈", "发送成功");
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(pager);
		assertTrue(token.isSessionValid());
		assertEquals(token.getToken(), upload.token);
		assertEquals("哈哈//" + image.des + SystemUtils.getShareDes(), upload.status);
		assertArrayEquals(gif(image), upload.pic);
	}

	@Test
	public void weiboReusesValidTokenSignsInAgainWhenExpiredAndTakesBlankTextAsNone() {
		ImagePagerActivity pager = pager();
		Image image = shown(pager);
		Oauth2AccessToken old = new Oauth2AccessToken();
		old.setToken("expired-token");
		old.setExpiresTime(System.currentTimeMillis() - 1000);
		AccessTokenKeeper.writeAccessToken(pager, old);

		KusoServer.Upload first = sendToWeibo(pager, "  ", "发送成功");
		assertNotEquals("expired-token", first.token);
		assertEquals(image.des + SystemUtils.getShareDes(), first.status);
		KusoServer.Upload second = sendToWeibo(pager, "", "发送成功");
		assertEquals(first.token, second.token);
	}

	@Test
	public void weiboUploadFailureSaysSendFailed() {
		ImagePagerActivity pager = pager();
		String weibo = System.getProperty("kuso.weibo.server");
		System.setProperty("kuso.weibo.server", "http://127.0.0.1:1");
		try {
			assertEquals(null, sendToWeibo(pager, "x", "发送失败"));
		} finally {
			System.setProperty("kuso.weibo.server", weibo);
		}
	}

	@Test
	public void moreSharesCachedGifWithTextThroughSendIntent() throws Exception {
		ImagePagerActivity pager = pager();
		Image image = shown(pager);
		final View page = pager.getWindow().getDecorView();
		TestSupport.waitFor(() -> ((ImageView) page.findViewWithTag(image.id)).getDrawable() instanceof GifDrawable);
		menu(pager, R.id.dialog_image_paper_more);
		assertSendIntent(shadowOf(pager).getNextStartedActivity(), image);
	}

	@Test
	public void moreNeedsStorage() throws Exception {
		new PreferencesManager(RuntimeEnvironment.getApplication()).saveImageAutoPlay(false);
		ImagePagerActivity pager = pager();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		menu(pager, R.id.dialog_image_paper_more);
		assertEquals("分享失败，SD卡不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(pager).getNextStartedActivity());
	}

	static void assertSendIntent(Intent chooser, Image image) throws Exception {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(image.des + SystemUtils.getShareDes(), send.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertArrayEquals(gif(image), Files.readAllBytes(new File(stream.getPath()).toPath()));
	}
}
