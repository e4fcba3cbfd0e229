/*
 * Tests ImagePagerActivity, which opens from a tap on a cell of the GIF tab's grid. It relies on
 * ImageListTest's helpers and the local test server for that grid. Pages are found by their left
 * edge, and swipes use ImageListTest.drag plus 60 frames of computeScroll so the pager settles on
 * a page. The tests cover GIF playback and download, fetching the next batch when the last loaded
 * image is reached, the menu dialog's like, collect, share and download actions, and the reading
 * id and hot page saved through PreferencesManager. Preferences are written on the application
 * context before the activities that read them are opened.
 */
package beckett.kuso.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import beckett.kuso.R;
import beckett.kuso.TestSupport;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.net.AsyncImageLoader;
import beckett.kuso.system.FileUtils;
import beckett.kuso.user.UserLoginActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kusoserver.KusoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/** ImagePagerActivity, opened from the GIF tab's grid: GIFs, paging, like, collect, download, reading position. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest {

	/**
	 * Built on the application context, so it reads and writes the same stored preferences as the
	 * activities under test.
	 */
	private final PreferencesManager preferences = new PreferencesManager(RuntimeEnvironment.getApplication());

	/** The GIF tab's grid once its first page shows. */
	private static GridView newestGrid(ImageListActivity list) {
		return ImageListTest.shownGrid(list, 9);
	}

	/** Taps the grid's cell at position and returns the pager it opens. */
	private static ImagePagerActivity tap(ImageListActivity list, GridView grid, int position) {
		// The clicked view is the cell on screen at that position, and position also serves as the
		// row id.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		return TestSupport.follow(list, ImagePagerActivity.class);
	}

	private static MyViewPager viewPager(ImagePagerActivity pager) {
		return (MyViewPager) pager.findViewById(R.id.image_viewpaper);
	}

	/** The page view offset pages from the current one (-1, 0 or 1). */
	private static View page(MyViewPager pager, int offset) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Pages sit side by side, each one pager width wide, so the page for item n has its
			// left edge at n × width.
			if (child.getLeft() == (pager.getCurrentItem() + offset) * pager.getWidth()) {
				return child;
			}
		}
		throw new AssertionError("no page at " + offset);
	}

	private static String title(View page) {
		return ((TextView) page.findViewById(R.id.item_image_page_title)).getText().toString();
	}

	private static Drawable image(View page) {
		return ((GifImageView) page.findViewById(R.id.item_image_page_image)).getDrawable();
	}

	/** A finger swipe to the next (or previous) page, then the frames that settle the pager. */
	private static void swipe(MyViewPager pager, boolean next) {
		ImageListTest.drag(pager, next ? 300 : 20, 100, next ? 20 : 300, 100);
		// 60 frames of 16 ms, about one second, with computeScroll advancing the pager's scroller
		// so the swipe finishes on a page.
		for (int i = 0; i < 60; i++) {
			pager.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private static Dialog openMenu(ImagePagerActivity pager) {
		pager.findViewById(R.id.image_pager_menu).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** External storage in place with room to spare, as on a phone: icons are cached there. */
	private static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The counts given are 1 << 20 total blocks and 1 << 19 free and available blocks, so an
		// icon cache on external storage finds space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	@Test
	public void tappingAnImageOpensThePagerThereAndPlaysItsGif() {
		ImageListActivity list = ImageListTest.openGifTab();
		GridView grid = newestGrid(list);
		ImagePagerActivity pager = tap(list, grid, 1);
		MyViewPager pages = viewPager(pager);
		// Opens on the tapped item. Position 1 is id 114, since the newest page runs down from
		// 115.
		assertEquals(1, pages.getCurrentItem());
		final View page = page(pages, 0);
		assertEquals("蹦床上的松鼠", title(page));
		TestSupport.waitFor(() -> image(page) instanceof GifDrawable);
		assertEquals(View.GONE, page.findViewById(R.id.item_image_pager_loading_progressbar).getVisibility());
		// A played GIF is kept in the image folder as <id>.gif.
		assertTrue(new File(new FileUtils().getImagePath() + "114.gif").exists());

		// with auto play off, the page waits for its play button
		preferences.saveImageAutoPlay(false);
		// The first pager is closed before the next tap, so following the list finds the new
		// pager.
		pager.finish();
		final View second = page(viewPager(tap(list, grid, 2)), 0);
		View play = second.findViewById(R.id.item_image_page_play);
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.item_image_pager_loading_progressbar).getVisibility());
		// With auto play off, no drawable is set until play is tapped.
		assertNull(image(second));
		play.performClick();
		TestSupport.waitFor(() -> image(second) instanceof GifDrawable);
		assertEquals(View.GONE, play.getVisibility());
	}

	@Test
	public void gifDownloadReportsProgressToTheEndAndReusesTheSavedFile() {
		KusoServer server = TestSupport.server();
		GridView grid = newestGrid(ImageListTest.openGifTab());
		// Records the callback events in the order they arrive, so the assertions can check that
		// order.
		final List<Object> events = new ArrayList<Object>();
		AsyncImageLoader.DownloadImageCallback callback = new AsyncImageLoader.DownloadImageCallback() {
			@Override
			public void progress(int progress) {
				events.add(progress);
			}

			@Override
			public void onComplete(String filePath, ImageView imageView) {
				events.add(filePath);
			}

			@Override
			public void onError() {
				events.add("error");
			}
		};
		Image image = (Image) grid.getAdapter().getItem(0);
		AsyncImageLoader loader = new AsyncImageLoader();
		// No image view is passed, so onComplete gets null.
		loader.downloadImage(image, null, callback);
		TestSupport.waitFor(() -> events.size() == 2);
		String path = new FileUtils().getImagePath() + "115.gif";
		// The download reports progress 100 and then the file path, and the saved file's length
		// equals the image's size.
		assertEquals(100, events.get(0));
		assertEquals(path, events.get(1));
		assertEquals(image.size, new File(path).length());

		events.clear();
		server.stop();
		try {
			loader.downloadImage(image, null, callback); // saved whole: no request
			TestSupport.waitFor(() -> events.size() == 1);
			assertEquals(path, events.get(0));
			events.clear();
			// Item 1 has no saved file and the server is down, so the only event is an error.
			loader.downloadImage((Image) grid.getAdapter().getItem(1), null, callback);
			TestSupport.waitFor(() -> events.size() == 1);
			assertEquals("error", events.get(0));
		} finally {
			server.restart();
		}
	}

	@Test
	public void swipingShowsTheNextPagesFetchesTheNextBatchAndEnds() {
		mountStorage();
		ImageListActivity list = ImageListTest.openGifTab();
		// the last image of the first page: the pager asks for the next batch at once
		final MyViewPager pages = viewPager(tap(list, newestGrid(list), 7));
		// 8 images plus the 7 of the next batch gives 15 pages.
		TestSupport.waitFor(() -> pages.getAdapter().getCount() == 15);
		swipe(pages, true);
		// One swipe moves from item 7 to item 8, the first image of the new batch.
		assertEquals(8, pages.getCurrentItem());
		final View current = page(pages, 0);
		final View previous = page(pages, -1);
		final View next = page(pages, 1);
		assertEquals("熊猫从滑梯上滚下来", title(current));
		TestSupport.waitFor(() -> image(current) instanceof GifDrawable);
		assertEquals("滑板少年的完美落地", title(next));
		TestSupport.waitFor(() -> image(next) instanceof BitmapDrawable); // its icon
		TestSupport.waitFor(() -> image(previous) instanceof BitmapDrawable); // its GIF recycled, its icon back

		// Six more swipes move from item 8 to item 14, the last image.
		for (int i = 9; i <= 14; i++) {
			swipe(pages, true);
		}
		assertEquals("猫咪跳上桌子失败了", title(page(pages, 0)));
		// Reaching the last image adds one more page, making 16, and the final swipe shows the end
		// layout there.
		TestSupport.waitFor(() -> pages.getAdapter().getCount() == 16);
		swipe(pages, true);
		final View end = page(pages, 0);
		TestSupport.waitFor(() -> end.findViewById(R.id.item_image_pager_end_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void swipingBackToTheFirstImageShowsAndPlaysIt() {
		ImageListActivity list = ImageListTest.openGifTab();
		MyViewPager pages = viewPager(tap(list, newestGrid(list), 1));
		// Swipes back from item 1 to item 0, the first image.
		swipe(pages, false);
		assertEquals(0, pages.getCurrentItem());
		final View first = page(pages, 0);
		assertEquals("鸭子一家出门散步", title(first));
		TestSupport.waitFor(() -> image(first) instanceof GifDrawable);
	}

	@Test
	public void failedFetchShowsThePagesErrorLayoutAndTappingItAsksForThatPageAgain() {
		KusoServer server = TestSupport.server();
		ImageListActivity list = ImageListTest.openGifTab();
		newestGrid(list);
		list.findViewById(R.id.image_top_hot_layout).performClick();
		GridView grid = ImageListTest.shownGrid(list, 9);
		server.stop();
		try {
			// The hot page 2 fetch fails with the server down, so item 8 shows its error layout.
			final MyViewPager pages = viewPager(tap(list, grid, 7));
			swipe(pages, true);
			final View page = page(pages, 0);
			final View error = page.findViewById(R.id.item_image_pager_net_error_layout);
			TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
			server.restart();
			error.performClick();
			// Tapping the error layout fetches hot page 2 again, and the pager then holds 15
			// pages.
			TestSupport.waitFor(() -> pages.getAdapter().getCount() == 15);
			assertEquals(View.GONE, error.getVisibility());
			assertEquals("猫咪跳上桌子失败了", title(page)); // the first of hot page 2
			TestSupport.waitFor(() -> image(page) instanceof GifDrawable);
		} finally {
			server.restart();
		}
	}

	@Test
	public void aGifThatFailsToDownloadShowsThePlayButtonWhichTriesAgain() {
		KusoServer server = TestSupport.server();
		ImageListActivity list = ImageListTest.openGifTab();
		GridView grid = newestGrid(list);
		server.stop();
		try {
			final View page = page(viewPager(tap(list, grid, 1)), 0);
			final View play = page.findViewById(R.id.item_image_page_play);
			TestSupport.waitFor(() -> play.getVisibility() == View.VISIBLE);
			// A failed download hides the progress bar and shows play, and tapping play downloads
			// the GIF again.
			assertEquals(View.GONE, page.findViewById(R.id.item_image_pager_loading_progressbar).getVisibility());
			server.restart();
			play.performClick();
			TestSupport.waitFor(() -> image(page) instanceof GifDrawable);
		} finally {
			server.restart();
		}
	}

	@Test
	public void theTitleBarShownByATouchHidesFourSecondsAfterTheFingerLifts() {
		ImageListActivity list = ImageListTest.openGifTab();
		ImagePagerActivity pager = tap(list, newestGrid(list), 0);
		View title = pager.findViewById(R.id.image_paper_title);
		// A down and an up at time 0, sent straight to the activity.
		pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Still visible at 3900 ms and hidden at 4000 ms, so the title bar hides 4 s after the
		// finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertEquals(View.VISIBLE, title.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.INVISIBLE, title.getVisibility());
	}

	@Test
	public void sharingAnUncachedGifSharesNothingWhenItsDownloadIsCutAndTheWholeFileOtherwise() {
		mountStorage();
		preferences.saveImageAutoPlay(false);
		KusoServer server = TestSupport.server();
		ImageListActivity list = ImageListTest.openGifTab();
		GridView grid = newestGrid(list);
		// Position 4 is id 111, which is not yet cached because auto play is off.
		final ImagePagerActivity pager = tap(list, grid, 4);
		File cached = new File(new FileUtils().getImagePath() + "111.gif");
		server.fileMode(KusoServer.FileMode.CUT);
		try {
			openMenu(pager).findViewById(R.id.dialog_image_paper_more).performClick();
			ImageListTest.settle();
			assertNull(shadowOf(pager).getNextStartedActivity());
			assertFalse(cached.exists());
		} finally {
			server.fileMode(KusoServer.FileMode.NORMAL);
		}
		openMenu(pager).findViewById(R.id.dialog_image_paper_more).performClick();
		TestSupport.waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null);
		Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(cached), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The second share, in normal mode, sends the cached file, and that file is the whole
		// image at the full size.
		assertEquals(((Image) grid.getAdapter().getItem(4)).size, cached.length());
	}

	@Test
	public void likeAddsOneAndTellsTheServerOnce() {
		final KusoServer server = TestSupport.server();
		ImageListActivity list = ImageListTest.openGifTab();
		ImagePagerActivity pager = tap(list, newestGrid(list), 0);
		// The server count is read first, because likes from other tests add to it.
		final int before = server.dings(115);
		Dialog menu = openMenu(pager);
		TextView count = (TextView) menu.findViewById(R.id.dialog_image_papermore_ding_text);
		// The menu shows 30 plus the server's count.
		assertEquals("赞 " + (30 + before), count.getText().toString());
		menu.findViewById(R.id.dialog_image_paper_more_ding).performClick();
		assertEquals("赞+1", ShadowToast.getTextOfLatestToast());
		assertEquals("赞 " + (31 + before), count.getText().toString());
		TestSupport.waitFor(() -> server.dings(115) == before + 1);
		// A second like in the same pager is refused on the device: the number stays the same and,
		// after settle, the server count has still risen by one only.
		menu.findViewById(R.id.dialog_image_paper_more_ding).performClick();
		assertEquals("你也不能老顶啊!", ShadowToast.getTextOfLatestToast());
		assertEquals("赞 " + (31 + before), count.getText().toString());
		ImageListTest.settle();
		assertEquals(before + 1, server.dings(115));
	}

	@Test
	public void collectOffersLoginWhenLoggedOutAndTogglesWhenLoggedIn() {
		final KusoServer server = TestSupport.server();
		ImageListActivity list = ImageListTest.openGifTab();
		ImagePagerActivity pager = tap(list, newestGrid(list), 2);
		Dialog menu = openMenu(pager);
		View collect = menu.findViewById(R.id.dialog_image_paper_more_collect);
		collect.performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals("该功能需要登录后使用", ((TextView) login.findViewById(R.id.dialog_text1)).getText().toString());
		login.findViewById(R.id.dialog_text3).performClick();
		TestSupport.follow(pager, UserLoginActivity.class);

		// logged in, as UserLoginActivity saves it
		final KusoServer.User user = server.addUser("gif" + System.nanoTime() + "@example.com", "secret", "gif");
		preferences.saveUserId(user.id);
		preferences.saveUserNickName(user.nickName);
		// The dialog that is already open is used. The login state is stored before the tap, and
		// the collect tap is now expected to add the item.
		TextView text = (TextView) menu.findViewById(R.id.dialog_image_more_text);
		collect.performClick();
		assertEquals("已收藏", text.getText().toString());
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Position 2 is id 113. A second tap removes it, and the collect list on the server ends
		// up empty.
		TestSupport.waitFor(() -> server.collects(user.id).contains(113));
		collect.performClick();
		assertEquals("收藏", text.getText().toString());
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> server.collects(user.id).isEmpty());
	}

	@Test
	public void downloadCopiesTheViewedGifAndFailsBeforeIt() {
		preferences.saveImageAutoPlay(false);
		ImageListActivity list = ImageListTest.openGifTab();
		ImagePagerActivity pager = tap(list, newestGrid(list), 3);
		Dialog menu = openMenu(pager);
		// With auto play off, the GIF has not been downloaded, so download fails.
		menu.findViewById(R.id.dialog_image_paper_more_download).performClick();
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.dialog_share_cancel).performClick();

		final View page = page(viewPager(pager), 0);
		page.findViewById(R.id.item_image_page_play).performClick();
		TestSupport.waitFor(() -> image(page) instanceof GifDrawable);
		openMenu(pager).findViewById(R.id.dialog_image_paper_more_download).performClick();
		// After playing, download copies the cached 112.gif into the download folder with the same
		// length.
		File copy = new File(new FileUtils().getDownloadPath() + "112.gif");
		assertEquals("已下载到" + copy.getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(new File(new FileUtils().getImagePath() + "112.gif").length(), copy.length());
	}

	@Test
	public void viewingSavesTheReadingIdAndTheHotPage() {
		ImageListActivity list = ImageListTest.openGifTab();
		GridView grid = newestGrid(list);
		assertEquals(115, preferences.getImageNewReadId());
		// Position 3 is id 112. Opening it lowers the saved reading id from 115 to 112.
		tap(list, grid, 3).finish(); // 112
		assertEquals(112, preferences.getImageNewReadId());

		list.findViewById(R.id.image_top_hot_layout).performClick();
		// Tapping the last cell of hot page 1 saves hot page 1.
		ImagePagerActivity pager = tap(list, ImageListTest.shownGrid(list, 9), 7); // hot page 1, its last image
		assertEquals(1, preferences.getImageHotPage());
		final MyViewPager pages = viewPager(pager);
		TestSupport.waitFor(() -> pages.getAdapter().getCount() == 15);
		swipe(pages, true); // the first image of hot page 2
		// Moving onto the first image of the next batch saves hot page 2.
		assertEquals(2, preferences.getImageHotPage());
	}

	@Test
	public void readingIdIsSavedWithinFifteenOfTheSavedOneAndNotForNewImages() {
		preferences.saveImageNewReadId(125);
		preferences.saveImageNewLastReadId(112); // 113 to 115 come marked new
		ImageListActivity list = ImageListTest.openGifTab();
		MyViewPager pages = viewPager(tap(list, newestGrid(list), 5)); // 110: not above 125 - 15
		// Id 110 is not above 125 - 15 = 110, so the saved reading id stays 125.
		assertEquals(125, preferences.getImageNewReadId());
		swipe(pages, false); // 111
		// Id 111 is above 110, so it is saved, and each saved id moves the limit along with it.
		assertEquals(111, preferences.getImageNewReadId());
		swipe(pages, false); // 112
		assertEquals(112, preferences.getImageNewReadId());
		swipe(pages, false); // 113, new
		assertEquals("打哈欠的小狮子", title(page(pages, 0)));
		// Id 113 is above the last read id of 112, so it counts as new and the saved id stays 112.
		assertEquals(112, preferences.getImageNewReadId());
	}

	@Test
	public void hotPageIsNotSavedMoreThanOnePastTheSavedOne() {
		ImageListActivity list = ImageListTest.openGifTab();
		newestGrid(list);
		list.findViewById(R.id.image_top_hot_layout).performClick();
		final GridView grid = ImageListTest.shownGrid(list, 9);
		ImageListTest.scrollToEnd(grid);
		TestSupport.waitFor(() -> grid.getCount() == 16);
		ImageListTest.scrollToEnd(grid);
		TestSupport.waitFor(() -> grid.getCount() == 15); // the grid asked for page 3, past the end
		tap(list, grid, 14);
		// The list's page is now 3, two past the saved 1. Tapping item 14, which belongs to page
		// 2, leaves the saved hot page at 1.
		assertEquals(1, preferences.getImageHotPage());
	}
}
