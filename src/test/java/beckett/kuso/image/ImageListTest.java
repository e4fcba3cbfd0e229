/*
 * Tests the GIF tab's grid against the local test server from TestSupport.server: the newest list,
 * the hot list, paging at the end, pull to refresh and network errors. Its static helpers are
 * shared with ImagePagerTest. openGifTab opens the tab, and shownGrid waits for the first page.
 * drag gives a slow finger drag with no fling, settle waits in real time for pending requests, and
 * scrollToEnd drags until the last cell shows. Tests that stop the server restart it in finally,
 * so the next test always finds it running. Network answers come back on real threads, so the
 * tests wait with TestSupport.waitFor instead of asserting at once.
 */
package beckett.kuso.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import beckett.kuso.MainActivity;
import beckett.kuso.R;
import beckett.kuso.TestSupport;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.net.HttpManager;
import beckett.kuso.net.HttpParameters;
import beckett.kuso.net.HttpUrlConfig;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kusoserver.KusoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The GIF tab: ImageListActivity's grid of the server's images, newest and hot, paged at the end. */
@RunWith(RobolectricTestRunner.class)
public class ImageListTest {

	/** Selects MainActivity's GIF tab (tab 1) and returns the list it shows. */
	static ImageListActivity openGifTab() {
		// The server is started before MainActivity is built so the tab's first load can reach it.
		TestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return TestSupport.tab(main, 1, ImageListActivity.class);
	}

	static PullToRefreshGridView pullView(ImageListActivity list) {
		return (PullToRefreshGridView) list.findViewById(R.id.image_list);
	}

	/** The grid once it shows a first page of `count` cells (the footer cell included). */
	static GridView shownGrid(ImageListActivity list, final int count) {
		final PullToRefreshGridView view = pullView(list);
		// Both visibility and count are required: a full page of 8 shows 9 cells because the
		// footer cell is counted, and a short page has no footer.
		TestSupport.waitFor(() -> view.getVisibility() == View.VISIBLE && view.getRefreshableView().getCount() == count);
		return view.getRefreshableView();
	}

	static String des(GridView grid, int position) {
		// getChildAt counts only the cells on screen, so a position must currently be visible or
		// cell is null.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		return ((TextView) cell.findViewById(R.id.image_list_item_des)).getText().toString();
	}

	/** A finger drag that rests before it lifts: no fling, so a grid reports idle when the finger lifts. */
	static void drag(View view, float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Twenty 50 ms steps, then a 200 ms rest and a move at the end point, so the speed
		// measured when the finger lifts is near zero and no fling starts.
		for (int i = 1; i <= 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
		// Runs the scroll and scroll-state callbacks that the final events posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a request that something may have sent come back and be handled. */
	static void settle() {
		try {
			// Requests run on real threads, so only a real sleep gives them time to return before
			// the looper is drained.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		TestSupport.waitFor(() -> true);
	}

	/** Scrolls the grid up by hand until its last cell shows, or until a load there changed it. */
	static void scrollToEnd(GridView grid) {
		int count = grid.getCount();
		// At most 12 drags. The loop also stops once the count changes, meaning a load at the end
		// appended cells, or once the last cell is visible.
		for (int i = 0; i < 12 && grid.getCount() == count && grid.getLastVisiblePosition() < count - 1; i++) {
			// Moving the finger from y 300 to y 20 scrolls the content upward, toward the end of
			// the grid.
			drag(grid, 100, 300, 100, 20);
		}
	}

	@Test
	public void gifTabShowsTheNewestPageAndSavesReadingIds() {
		KusoServer server = TestSupport.server();
		ImageListActivity list = openGifTab();
		GridView grid = shownGrid(list, 9); // 8 images and the footer cell
		assertEquals("GIF", ((TextView) list.findViewById(R.id.common_top_title)).getText().toString());
		assertEquals("鸭子一家出门散步", des(grid, 0));
		TextView ding = (TextView) grid.getChildAt(0).findViewById(R.id.image_list_item_ding);
		// The like count shown is 30 plus the server's count for id 115, so likes sent by other
		// tests are allowed for.
		assertEquals(String.valueOf(30 + server.dings(115)), ding.getText().toString());
		assertEquals("蹦床上的松鼠", des(grid, 1));
		PreferencesManager preferences = new PreferencesManager(list);
		// Showing the newest page stores its top id, 115, both as the reading id and as the last
		// reading id.
		assertEquals(115, preferences.getImageNewReadId());
		assertEquals(115, preferences.getImageNewLastReadId());
	}

	@Test
	public void hotTabLoadsTheHotListAndNewTabTheNewestAgain() {
		ImageListActivity list = openGifTab();
		shownGrid(list, 9);
		list.findViewById(R.id.image_top_hot_layout).performClick();
		GridView grid = shownGrid(list, 9);
		assertEquals("滑板少年的完美落地", des(grid, 0)); // the most liked
		assertEquals("一脚踢飞的足球", des(grid, 1));
		list.findViewById(R.id.image_top_new_layout).performClick();
		grid = shownGrid(list, 9);
		assertEquals("鸭子一家出门散步", des(grid, 0));
	}

	@Test
	public void scrollingToTheEndLoadsMoreUntilTheServerHasNoMore() {
		ImageListActivity list = openGifTab();
		final GridView grid = shownGrid(list, 9);
		scrollToEnd(grid);
		// 8 images plus the 7 of page 2 gives 15, and the footer cell makes 16.
		TestSupport.waitFor(() -> grid.getCount() == 16); // 15 images and the footer
		scrollToEnd(grid);
		TestSupport.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		// Once the server has nothing more, the footer cell is dropped and the count falls from 16
		// to 15.
		assertEquals(15, grid.getCount());
		assertEquals("猫咪跳上桌子失败了", des(grid, 14));

		list.findViewById(R.id.image_top_hot_layout).performClick();
		final GridView hotGrid = shownGrid(list, 9);
		ShadowToast.reset();
		scrollToEnd(hotGrid);
		TestSupport.waitFor(() -> hotGrid.getCount() == 16);
		scrollToEnd(hotGrid);
		TestSupport.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, hotGrid.getCount());
		assertEquals("西瓜被切开的瞬间", des(hotGrid, 14)); // the least liked

		// the footer now says there is no more: stopping at the end asks the server no more
		ShadowToast.reset();
		// A stop at the end after the no-more state sends no request. Had it sent one, the no-more
		// toast would come back.
		drag(hotGrid, 100, 300, 100, 20);
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownShowsTheErrorLayoutAndTappingItRetries() {
		KusoServer server = TestSupport.server();
		// The server is stopped before the tab opens, so the first load fails and the error layout
		// shows.
		server.stop();
		try {
			ImageListActivity list = openGifTab();
			final View error = list.findViewById(R.id.image_net_error_layout);
			TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
			assertEquals("网络不好", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, pullView(list).getVisibility());
			// The error layout is only tapped after the server is back, so the retry reaches it.
			server.restart();
			error.performClick();
			GridView grid = shownGrid(list, 9);
			assertEquals(View.GONE, error.getVisibility());
			assertEquals("鸭子一家出门散步", des(grid, 0));
		} finally {
			server.restart();
		}
	}

	@Test
	public void pullingDownLoadsTheListAgainAndClosesTheIndicatorEvenWhenTheServerIsDown() throws Exception {
		KusoServer server = TestSupport.server();
		ImageListActivity list = openGifTab();
		final GridView grid = shownGrid(list, 9);
		HttpParameters like = new HttpParameters();
		like.put("id", 115);
		// A like sent from the test raises the server's count after the first load. The refreshed
		// first cell must show the new count, which proves the pull fetched the list again.
		HttpManager.openUrl(HttpUrlConfig.getImageDing(), like); // a like from elsewhere after the first load
		final String likes = String.valueOf(30 + server.dings(115));
		final PullToRefreshGridView view = pullView(list);
		// A downward drag from the top, from y 20 to y 300, pulls to refresh. The wait checks the
		// state, not the order of events, because the reply can arrive before the finger lifts.
		drag(view, 100, 20, 100, 300); // the answer may already be in when the finger lifts
		TestSupport.waitFor(() -> !view.isRefreshing() && grid.getChildCount() > 0 && likes.equals(
				((TextView) grid.getChildAt(0).findViewById(R.id.image_list_item_ding)).getText().toString()));
		assertEquals("鸭子一家出门散步", des(grid, 0));

		// With the server down, a refresh must still end the refreshing indicator and show the
		// error layout.
		server.stop();
		try {
			final View error = list.findViewById(R.id.image_net_error_layout);
			drag(view, 100, 20, 100, 300);
			TestSupport.waitFor(() -> !view.isRefreshing() && error.getVisibility() == View.VISIBLE);
		} finally {
			server.restart();
		}
	}

	@Test
	public void aShortPageFromTheReadingIdHasNoFooterAndLoadsNoMore() {
		// A stored reading id of 105 makes the first page start there: ids 105 down to 101, five
		// images. That is fewer than 8, so there is no footer and no load more.
		new PreferencesManager(RuntimeEnvironment.getApplication()).saveImageNewReadId(105);
		ImageListActivity list = openGifTab();
		GridView grid = shownGrid(list, 5); // 105 down to 101: under 8, no footer cell
		assertEquals("被风吹走的雨伞", des(grid, 0));
		scrollToEnd(grid);
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(5, grid.getCount());
	}

	@Test
	public void failedLoadMoreMarksTheFooterAndTheNextStopAtTheEndAsksForThatPageAgain() {
		KusoServer server = TestSupport.server();
		ImageListActivity list = openGifTab();
		shownGrid(list, 9);
		list.findViewById(R.id.image_top_hot_layout).performClick();
		final GridView grid = shownGrid(list, 9);
		server.stop();
		try {
			scrollToEnd(grid);
			// The footer is the last child on screen once the end is reached.
			final FooterView footer = (FooterView) grid.getChildAt(grid.getChildCount() - 1);
			TestSupport.waitFor(() -> footer.getStatus() == FooterView.STATUS_FAILED);
			assertEquals("加载失败，滑动到底部重试",
					((TextView) footer.findViewById(R.id.list_foot_text)).getText().toString());
			server.restart();
			// Stopping at the end again asks for the same page 2, and 8 + 7 images plus the footer
			// makes 16.
			drag(grid, 100, 300, 100, 20);
			TestSupport.waitFor(() -> grid.getCount() == 16);
			assertEquals("猫咪跳上桌子失败了", des(grid, 8)); // the first of hot page 2
		} finally {
			server.restart();
		}
	}

	@Test
	public void aRunningLoadMoreIsAskedForOnceAndOneOfTheOldTabIsDroppedAfterATabSwitch() throws Exception {
		ImageListActivity list = openGifTab();
		GridView grid = shownGrid(list, 9);
		// a servlet host that takes requests and does not answer until the test lets go
		final List<Socket> held = new CopyOnWriteArrayList<Socket>();
		// Port 0 picks a free loopback port, with a backlog of 50.
		final ServerSocket hang = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// Accepts and keeps every connection without answering. The loop ends with the IOException
		// thrown once the socket is closed in finally.
		new Thread(() -> {
			try {
				while (true) {
					held.add(hang.accept());
				}
			} catch (IOException e) {
				// closed
			}
		}).start();
		String host = System.getProperty("kuso.server");
		// Requests are sent to whatever host the kuso.server property names, so this points the
		// next load at the hanging socket.
		System.setProperty("kuso.server", "http://127.0.0.1:" + hang.getLocalPort());
		try {
			scrollToEnd(grid);
			// Exactly one load-more request has reached the hanging host.
			TestSupport.waitFor(() -> held.size() == 1);
			// Scrolls back toward the top and then to the end again while that request is still
			// open. The later check of one held socket shows this second stop did not ask again.
			for (int i = 0; i < 12 && grid.getFirstVisiblePosition() > 0; i++) {
				drag(grid, 100, 20, 100, 300); // away from the end and back while it runs
			}
			scrollToEnd(grid);
			// The real host is restored before the tab switch, so the hot tab's first page loads
			// normally.
			System.setProperty("kuso.server", host);
			list.findViewById(R.id.image_top_hot_layout).performClick();
			for (Socket socket : held) { // the newest tab's request fails only now
				// Answering the held request with 500 only after the switch makes the old tab's
				// load fail late. The hot grid must show 9 cells and ignore that failure.
				socket.getOutputStream().write("HTTP/1.1 500 Held\r\nContent-Length: 0\r\n\r\n".getBytes());
				socket.close();
			}
			final GridView hot = shownGrid(list, 9);
			settle();
			assertEquals(1, held.size());
			// Load more on the hot tab must still work afterwards, which shows the dropped failure
			// left no busy or failed state behind.
			scrollToEnd(hot);
			TestSupport.waitFor(() -> hot.getCount() == 16);
			assertEquals("猫咪跳上桌子失败了", des(hot, 8)); // the first of hot page 2
		} finally {
			System.setProperty("kuso.server", host);
			hang.close();
			// Accepted sockets are closed too, since closing the server socket does not close
			// them.
			for (Socket socket : held) {
				socket.close();
			}
		}
	}
}
