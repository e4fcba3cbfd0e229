/*
 * Robolectric tests for the start flow and the home screen's tabs against the KusoServer from
 * TestSupport. They build activities, wait on the app's background threads with waitFor, follow
 * started intents with follow, and switch tabs with tab, which needs the HostShadows pass-through
 * shadows so the tab activities really start. Tests that change the server's ad settings set them
 * back in a finally block so the other tests see the usual values.
 */
package beckett.kuso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import beckett.kuso.box.BoxActivity;
import beckett.kuso.box.BoxDetailActivity;
import beckett.kuso.box.BoxIosCodeActivity;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.image.ImageListActivity;
import beckett.kuso.mine.MineActivity;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startCountsDownSavesAdSettingsAndOpensMain() {
		// Sets the server's ad settings, which the test below expects back from PreferencesManager
		// as ad show 0, open-screen type 2, banner type 3 and the given URL.
		TestSupport.server().setAd(0, 2, "http://example.com/open.png", 3, 0);
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("beckett.kuso");
			final Activity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
			final TextView number = (TextView) loading.findViewById(R.id.loading_number);
			// Waiting for the countdown text "4" shows the loading screen has started counting.
			TestSupport.waitFor(() -> "4".equals(number.getText().toString()));
			final PreferencesManager preferences = new PreferencesManager(loading);
			// The preferences are written by the app's own thread, so the test waits for them
			// instead of reading them at once.
			TestSupport.waitFor(() -> preferences.getOpenScreenType() == 2);
			assertEquals(0, preferences.getAdShow());
			assertEquals(3, preferences.getBannerAdType());
			assertEquals("http://example.com/open.png", preferences.getOpenScreenUrl());
			TestSupport.waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
			MainActivity main = TestSupport.follow(loading, MainActivity.class);
			assertEquals(4, main.getTabWidget().getTabCount());
			assertTrue(main.getTabWidget().isShown());
			assertTrue(main.findViewById(R.id.launcher_layout).isShown());
		} finally {
			// Restores the ad settings the other tests expect.
			TestSupport.server().setAd(1, 1, null, 1, 1);
		}
	}

	@Test
	public void splashAdEndedWhilePausedOpensMainWithNoticeFlag() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
				.putExtra("from_notice", true);
		ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class, intent)
				.setup().pause();
		controller.get().canJumpImmediately = true; // as the ad's dismissal leaves it while paused
		controller.resume();
		Intent main = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The from_notice extra given to the loading screen must be passed on to MainActivity.
		assertTrue(main.getBooleanExtra("from_notice", false));
	}

	@Test
	public void tabsShowTheirScreensUnderTheTabs() {
		// Starts the server before MainActivity is built, so the image list's request has
		// something to reach.
		TestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View content = main.findViewById(android.R.id.tabcontent);
		MineActivity mine = TestSupport.tab(main, 3, MineActivity.class);
		// The tab activity's decor view must hang under the host's tab content frame, meaning it
		// is shown inside the tabs and not as a separate window.
		assertSame(content, mine.getWindow().getDecorView().getParent());
		assertTrue(mine.findViewById(R.id.mine_user).isShown());
		assertTrue(main.getTabWidget().isShown());
		// Once a tab has been chosen, the launcher layout must be hidden.
		assertFalse(main.findViewById(R.id.launcher_layout).isShown());

		ImageListActivity list = TestSupport.tab(main, 1, ImageListActivity.class);
		final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.image_list)).getRefreshableView();
		// The grid fills from a network request on another thread, so the test waits until rows
		// exist before reading the first one.
		TestSupport.waitFor(() -> grid.isShown() && grid.getChildCount() > 0);
		assertEquals("鸭子一家出门散步",
				((TextView) grid.getChildAt(0).findViewById(R.id.image_list_item_des)).getText().toString());
		assertTrue(TestSupport.tab(main, 2, BoxActivity.class).findViewById(R.id.iv_2048).isShown());
	}

	@Test
	public void gamesTabOpensIosPageAndHandsLinksToBrowser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BoxActivity box = TestSupport.tab(main, 2, BoxActivity.class);
		assertEquals("游戏", ((TextView) box.findViewById(R.id.common_top_title)).getText().toString());

		box.findViewById(R.id.iv_kuso_ios).performClick();
		// follow asserts the next started intent targets the iOS code page and builds that
		// activity.
		TestSupport.follow(box, BoxIosCodeActivity.class);

		box.findViewById(R.id.iv_2048).performClick();
		// Both game icons must hand their links to an ACTION_VIEW intent rather than open a page
		// inside the app.
		Intent browser = shadowOf(box).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=cn.lhw.game2048", browser.getDataString());

		box.findViewById(R.id.iv_wxdk).performClick();
		browser = shadowOf(box).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://203.0.113.10:8080/zhbServlet/app_down.jsp", browser.getDataString());
	}

	@Test
	public void boxDetailLoadsItsUrlAndRetriesFromErrorLayout() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoxDetailActivity.class)
				.putExtra("url", "http://example.com/game.html");
		BoxDetailActivity detail = Robolectric.buildActivity(BoxDetailActivity.class, intent).setup().get();
		WebView webView = (WebView) detail.findViewById(R.id.game_webview);
		assertEquals("http://example.com/game.html", shadowOf(webView).getLastLoadedUrl());
		// The WebView stays hidden until loading finishes.
		assertEquals(View.GONE, webView.getVisibility());

		View error = detail.findViewById(R.id.game_net_error_layout);
		shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused",
				"http://example.com/game.html");
		// A finished load after an error must show the error layout and keep the WebView hidden.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, webView.getVisibility());
		// Changing the last loaded URL first lets the assertion below prove that the retry
		// reloaded the game's URL.
		webView.loadUrl("about:blank");
		error.performClick();
		assertEquals(View.GONE, error.getVisibility());
		// A tap on the error layout hides it, shows the progress bar and loads the URL again.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.game_loading_progressbar).getVisibility());
		assertEquals("http://example.com/game.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void outsourcingShowsTitleAndBackCloses() {
		OutsourcingActivity page = Robolectric.buildActivity(OutsourcingActivity.class).setup().get();
		assertEquals("外包服务", ((TextView) page.findViewById(R.id.common_top_title)).getText().toString());
		page.findViewById(R.id.common_top_back).performClick();
		// The title bar's back view must finish the activity.
		assertTrue(page.isFinishing());
	}
}
