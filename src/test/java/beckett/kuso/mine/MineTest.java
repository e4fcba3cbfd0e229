/*
 * Exercises the mine tab and the screens its rows open: login or user detail, three switches, the
 * quality dialog, collections, upload, rating, sharing, the info pages and the double-back exit. A
 * started screen is checked through its intent. assertStarted peeks at it, while
 * TestSupport.follow takes it when the next screen must run. Stored values go through
 * PreferencesManager, and the screen rereads them on a fresh tab or a pause and resume of the home
 * controller. Tests that need the shared server create a fresh user, and stop the server only
 * inside try blocks that restart it.
 */
package beckett.kuso.mine;

import static beckett.kuso.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import beckett.kuso.MainActivity;
import beckett.kuso.OutsourcingActivity;
import beckett.kuso.R;
import beckett.kuso.TestSupport;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.image.Image;
import beckett.kuso.image.ImageCollectListActivity;
import beckett.kuso.image.ImagePagerActivity;
import beckett.kuso.image.ImageUploadActivity;
import beckett.kuso.more.FeedBackActivity;
import beckett.kuso.more.TgActivity;
import beckett.kuso.net.HttpManager;
import beckett.kuso.net.HttpParameters;
import beckett.kuso.net.HttpUrlConfig;
import beckett.kuso.user.UserDetailActivity;
import beckett.kuso.user.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

import kusoserver.KusoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/** The home screen's mine tab (tab 3), as the user selects it. */
	public static MineActivity mineTab() {
		return mineTab(Robolectric.buildActivity(MainActivity.class).setup());
	}

	/** The mine tab of the given home screen, whose pause and resume reach the tab. */
	static MineActivity mineTab(ActivityController<MainActivity> home) {
		return TestSupport.tab(home.get(), 3, MineActivity.class);
	}

	/** Checks the activity started last (leaving it to be taken) without starting it. */
	public static void assertStarted(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		// Fails with "nothing started" when no intent is queued, instead of a null pointer on
		// getComponent.
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	private static boolean checked(Activity a, int id) {
		// Throws ClassCastException if the id is not a CheckBox.
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	@Test
	public void userRowOpensLoginOrUserDetail() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MineActivity mine = mineTab(home);
		// With no stored user the row shows the not_logged string and leads to login.
		assertEquals(mine.getString(R.string.not_logged), text(mine, R.id.mine_user));
		mine.findViewById(R.id.mine_user).performClick();
		assertStarted(mine, UserLoginActivity.class);

		PreferencesManager prefs = new PreferencesManager(mine);
		prefs.saveUserId(7);
		prefs.saveUserNickName("小明");
		// The pause and resume make the tab read the saved id and nickname again.
		home.pause().resume();
		assertEquals("小明", text(mine, R.id.mine_user));
		mine.findViewById(R.id.mine_user).performClick();
		assertStarted(mine, UserDetailActivity.class);
	}

	@Test
	public void switchesFlipTheirBoxAndStoredValue() {
		MineActivity mine = mineTab();
		PreferencesManager prefs = new PreferencesManager(mine);
		// Tapping each row's layout turns both its box and its stored value off, so all three
		// start on.
		mine.findViewById(R.id.mine_activity_push_layout).performClick();
		mine.findViewById(R.id.mine_video_next_layout).performClick();
		mine.findViewById(R.id.mine_image_auto_play_layout).performClick();
		assertFalse(prefs.getIsPush() || prefs.getVideoAutoNext() || prefs.getImageAutoPlay());
		assertFalse(checked(mine, R.id.mine_activity_push_cbox) || checked(mine, R.id.mine_video_next_cbox)
				|| checked(mine, R.id.mine_image_auto_play_cbox));

		// a new screen starts from the stored values, and flips from there
		MineActivity again = mineTab();
		assertFalse(checked(again, R.id.mine_video_next_cbox));
		again.findViewById(R.id.mine_video_next_layout).performClick();
		assertTrue(checked(again, R.id.mine_video_next_cbox));
		// Only the tapped switch changes its stored value, so push stays off.
		assertTrue(prefs.getVideoAutoNext());
		assertFalse(prefs.getIsPush());
	}

	@Test
	public void qualityDialogMarksStoredChoiceAndStoresPick() {
		MineActivity mine = mineTab();
		PreferencesManager prefs = new PreferencesManager(mine);
		mine.findViewById(R.id.mine_video_definition).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Before any pick the dialog marks HD as the stored choice.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_image_definition_HD_arrow).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_image_definition_SD_arrow).getVisibility());
		// Picking SD closes the dialog, stores 2 and relabels the row; HD, picked later, stores 1.
		dialog.findViewById(R.id.dialog_image_definition_SD).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, prefs.getImageDefinition());
		assertEquals("流畅", text(mine, R.id.mine_video_definition_value));

		// a new screen labels the row from the stored value; the dialog marks it
		mine = mineTab();
		assertEquals("流畅", text(mine, R.id.mine_video_definition_value));
		mine.findViewById(R.id.mine_video_definition).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_image_definition_HD_arrow).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_image_definition_SD_arrow).getVisibility());
		dialog.findViewById(R.id.dialog_image_definition_HD).performClick();
		assertEquals(1, prefs.getImageDefinition());
		assertEquals("高清", text(mine, R.id.mine_video_definition_value));
	}

	/**
	 * Stores a collection straight through HttpManager with collected=1, skipping the screens, so
	 * the list has data on the server.
	 */
	private static void collect(int userId, int imageId) throws Exception {
		HttpParameters parameters = new HttpParameters();
		parameters.put("user_id", userId);
		parameters.put("image_id", imageId);
		parameters.put("collected", 1);
		HttpManager.openUrl(HttpUrlConfig.getImageCollectUrl(), parameters);
	}

	private static int newUser() {
		// The nanoTime suffix keeps repeated calls from registering the same address.
		return TestSupport.server().addUser("mine" + System.nanoTime() + "@example.com", "secret", "mine").id;
	}

	@Test
	public void collectionsNeedLoginThenListCollectedAndOpenPagerInCollectMode() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MineActivity mine = mineTab(home);
		mine.findViewById(R.id.mine_collection_video).performClick();
		// With no user stored, the row asks for login instead of opening the list.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("该功能需要登录后使用", ((TextView) prompt.findViewById(R.id.dialog_text1)).getText().toString());
		prompt.findViewById(R.id.dialog_text3).performClick();
		assertFalse(prompt.isShowing());
		assertStarted(mine, UserLoginActivity.class);
		// Takes the queued login intent so it cannot be confused with the list screen started
		// next.
		shadowOf(mine).getNextStartedActivity();

		int userId = newUser();
		// 103 is collected before 106, so 106 is the latest.
		collect(userId, 103);
		collect(userId, 106);
		new PreferencesManager(mine).saveUserId(userId);
		home.pause().resume();
		mine.findViewById(R.id.mine_collection_video).performClick();
		ImageCollectListActivity list = TestSupport.follow(mine, ImageCollectListActivity.class);
		final GridView grid = (GridView) list.findViewById(R.id.image_collect_list);
		// The grid turns visible only once the load finishes, so it signals when the adapter can
		// be read.
		TestSupport.waitFor(() -> grid.getVisibility() == View.VISIBLE);
		assertEquals(2, grid.getAdapter().getCount());
		// the latest collected first, its description decoded
		assertEquals("滑板少年的完美落地", ((Image) grid.getAdapter().getItem(0)).des);
		assertEquals(103, ((Image) grid.getAdapter().getItem(1)).id);

		// Tapping position 1 opens the pager in collect mode at that same position.
		grid.performItemClick(null, 1, 1);
		Intent pager = shadowOf(list).peekNextStartedActivity();
		assertTrue(pager.getBooleanExtra("is_collect", false));
		assertEquals(1, pager.getIntExtra("current_position", -1));
		TestSupport.follow(list, ImagePagerActivity.class);
	}

	@Test
	public void collectionsShowErrorLayoutWhileServerIsDownAndTapRetries() {
		KusoServer server = TestSupport.server();
		// The user is created before the stop, since addUser needs the server up.
		int userId = newUser();
		new PreferencesManager(RuntimeEnvironment.getApplication()).saveUserId(userId);
		server.stop();
		try {
			// With the server down the load fails and only the error layout shows; grid and
			// progress bar stay gone.
			ImageCollectListActivity list = Robolectric.buildActivity(ImageCollectListActivity.class).setup().get();
			final View error = list.findViewById(R.id.image_collect_net_error_layout);
			final View grid = list.findViewById(R.id.image_collect_list);
			TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, grid.getVisibility());
			assertEquals(View.GONE, list.findViewById(R.id.image_collect_loading_progressbar).getVisibility());

			server.restart();
			// Tapping the error layout retries at once: the error hides and progress shows before
			// the load completes.
			error.performClick();
			assertEquals(View.GONE, error.getVisibility());
			assertEquals(View.VISIBLE, list.findViewById(R.id.image_collect_loading_progressbar).getVisibility());
			TestSupport.waitFor(() -> grid.getVisibility() == View.VISIBLE);
		} finally {
			// Restarting here too keeps the server up when an assertion fails while it is stopped.
			server.restart();
		}
	}

	@Test
	public void uploadShowsPickedPictureCountsDownAndSecondTapCancels() throws Exception {
		MineActivity mine = mineTab();
		mine.findViewById(R.id.mine_upload_video).performClick();
		final ImageUploadActivity upload = TestSupport.follow(mine, ImageUploadActivity.class);
		View choose = upload.findViewById(R.id.video_upload_choose_layout);
		ImageView image = (ImageView) upload.findViewById(R.id.video_upload_image);
		View progress = upload.findViewById(R.id.video_upload_progressbar_layout);
		final TextView submit = (TextView) upload.findViewById(R.id.video_upload_submit);

		choose.performClick();
		Intent picker = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// The pick is simulated: the content URI is backed by a bundled icon stream and returned
		// as RESULT_OK.
		Uri picked = Uri.parse("content://media/external/images/media/5");
		shadowOf(upload.getContentResolver()).registerInputStream(picked,
				MineTest.class.getResourceAsStream("/kusoserver/icon1.png"));
		shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		// A picked picture replaces the choose layout with the preview.
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		assertEquals(View.GONE, choose.getVisibility());

		// Submit toggles: the first tap starts the upload and shows progress, the second cancels
		// and resets the screen.
		submit.performClick();
		assertEquals("取消上传", submit.getText().toString());
		assertEquals(View.VISIBLE, progress.getVisibility());
		submit.performClick();
		assertEquals("上传", submit.getText().toString());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, choose.getVisibility());
		Thread.sleep(6100); // longer than any countdown: the cancelled one ends in no success
		TestSupport.waitFor(() -> true);
		// No toast at all means the cancelled countdown reported neither success nor anything
		// else.
		assertEquals(0, ShadowToast.shownToastCount());

		// after a cancel the next tap uploads again, counting down to success
		submit.performClick();
		assertEquals("取消上传", submit.getText().toString());
		// On success the screen resets the same way it does after a cancel.
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上传", submit.getText().toString());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, choose.getVisibility());
	}

	@Test
	public void uploadWithoutNetworkOnlyOffersToClose() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen show a blocking dialog at setup.
		shadowOf(manager).setActiveNetworkInfo(null);
		ImageUploadActivity upload = Robolectric.buildActivity(ImageUploadActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog is not cancelable, so only its button closes it, and that button also
		// finishes the screen.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.dialog_text2).performClick();
		assertTrue(upload.isFinishing());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rateShareAndInfoRows() {
		MineActivity mine = mineTab();
		mine.findViewById(R.id.more_pf).performClick();
		Intent market = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The rating row opens the store page for this app's package.
		assertEquals("market://details?id=beckett.kuso", market.getDataString());

		mine.findViewById(R.id.more_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.tv_wx).performClick();
		// Choosing a share target also closes the dialog.
		assertFalse(share.isShowing());
		mine.findViewById(R.id.more_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pyq).performClick();
		List<String> sent = new ArrayList<String>();
		// Only sendReq lines are counted, so other WXAPI logs cannot change the total of two.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
			if (item.msg.startsWith("sendReq")) {
				sent.add(item.msg);
			}
		}
		assertEquals(2, sent.size());
		// The shared tail needs a thumbnail id with no leading zero, so 0 fails, and a title that
		// is neither empty nor the literal "null".
		String link = "thumb=[1-9]\\d* title=(?!null$).+";
		// The first request, from tv_wx, is scene 0 with a numbered webpage transaction; the
		// second is matched loosely apart from scene 1 and the download link.
		assertTrue(sent.get(0), sent.get(0).matches("sendReq app=\\S+ transaction=webpage\\d+ scene=0 link=\\S+/app_download\\.jsp " + link));
		assertTrue(sent.get(1), sent.get(1).matches(".* scene=1 link=\\S+/app_download\\.jsp " + link));

		// Each info row opens its page, and the top title shows which one.
		mine.findViewById(R.id.more_tg).performClick();
		assertEquals("推广合作", text(TestSupport.follow(mine, TgActivity.class), R.id.common_top_title));
		mine.findViewById(R.id.more_feedback).performClick();
		assertEquals("意见反馈", text(TestSupport.follow(mine, FeedBackActivity.class), R.id.common_top_title));
		mine.findViewById(R.id.more_outsourcing).performClick();
		assertEquals("外包服务", text(TestSupport.follow(mine, OutsourcingActivity.class), R.id.common_top_title));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesOnceOnlyWarns() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MineActivity mine = TestSupport.tab(main, 3, MineActivity.class);
		// The same ACTION_DOWN event is dispatched each time, so only the gap between presses
		// decides the outcome.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(mine.getString(R.string.repress_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// a second press after more than two seconds only warns again
		Thread.sleep(2100);
		main.dispatchKeyEvent(back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// The two-second window runs from the latest press, and this one follows the second at
		// once, so the home screen finishes.
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}
}
