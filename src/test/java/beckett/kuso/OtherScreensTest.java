/*
 * Robolectric tests that drive screens and helpers directly: each builds an activity or object,
 * clicks views or list rows, then checks the started intent, the dialog shown, the stored
 * preferences or the files written. Dialog steps run through confirm, which presses the positive
 * button and drains the main looper before anything is read back. The download test uses the
 * KusoServer from TestSupport and switches its file mode, always restoring it in a finally block
 * so later tests see normal serving.
 */
package beckett.kuso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import beckett.kuso.admanager.WapDialog;
import beckett.kuso.camera.CameraActivity;
import beckett.kuso.camera.CameraInitDialog;
import beckett.kuso.camera.CameraSelectActivity;
import beckett.kuso.camera.CameraSettingsActivity;
import beckett.kuso.database.SqlDataManage;
import beckett.kuso.database.SpeechEntity;
import beckett.kuso.fart.FartSettingsActivity;
import beckett.kuso.image.Image;
import beckett.kuso.more.AppRecommendActivity;
import beckett.kuso.more.IQTestSettingActivity;
import beckett.kuso.more.MirrorSettingActivity;
import beckett.kuso.more.SettingSelectActivity;
import beckett.kuso.net.HttpManager;
import beckett.kuso.net.ImageDownloader;
import beckett.kuso.system.FileUtils;
import beckett.kuso.system.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import kusoserver.KusoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The classes that nothing in this version starts or calls. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Test
	public void settingSelectRowsOpenTheFourSettings() {
		// setup runs create, start and resume, so the rows' click listeners are in place before
		// they are clicked.
		SettingSelectActivity select = Robolectric.buildActivity(SettingSelectActivity.class).setup().get();
		select.findViewById(R.id.iq_test).performClick();
		// Each assertStarted call takes the next queued intent, so the four checks must follow the
		// order of the clicks.
		assertStarted(select, IQTestSettingActivity.class);
		select.findViewById(R.id.fart).performClick();
		// Fully qualified because a class of the same simple name is imported from the fart
		// package; the select screen must start the one in the more package.
		assertStarted(select, beckett.kuso.more.FartSettingsActivity.class);
		select.findViewById(R.id.ghost_camera).performClick();
		assertStarted(select, beckett.kuso.more.CameraSettingsActivity.class);
		select.findViewById(R.id.kuso_mirror).performClick();
		assertStarted(select, MirrorSettingActivity.class);
	}

	@Test
	public void fartSettingsShowAndStoreSoundAndSeconds() {
		// Gives every media source a 1000 ms duration and no preparation delay, so the settings
		// screen's MediaPlayer can prepare without failing.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SharedPreferences preferences = RuntimeEnvironment.getApplication()
				.getSharedPreferences("beckettKuso", Context.MODE_PRIVATE);
		// Written with commit before the activity is built, so the list reads sound 2 and 7
		// seconds when it is created.
		preferences.edit().putInt("fartRaw", 2).putInt("fartSecond", 7).commit();
		FartSettingsActivity settings = Robolectric.buildActivity(FartSettingsActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.listview);
		String[] sounds = settings.getResources().getStringArray(R.array.fart_sounds);
		assertEquals(sounds[2], rowText(list, 0));
		assertEquals("7", rowText(list, 1));

		// A null view is passed because the row is chosen by position alone.
		list.performItemClick(null, 0, 0);
		AlertDialog sound = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks item 4 of the sound list; the choice only counts once the positive button is
		// pressed.
		shadowOf(sound).clickOnItem(4);
		confirm(sound);
		assertEquals(4, preferences.getInt("fartRaw", 0));
		assertEquals(sounds[4], rowText(list, 0));

		list.performItemClick(null, 1, 1);
		AlertDialog seconds = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) seconds.findViewById(R.id.set_fart_scond)).setText("12");
		confirm(seconds);
		assertEquals(12, preferences.getInt("fartSecond", 0));
		assertEquals("12", rowText(list, 1));

		list.performItemClick(null, 1, 1);
		seconds = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) seconds.findViewById(R.id.set_fart_scond)).setText("abc");
		confirm(seconds);
		assertEquals(12, preferences.getInt("fartSecond", 0));
	}

	@Test
	public void cameraSettingsStoreTheConfirmedPicture() {
		CameraSettingsActivity settings = Robolectric.buildActivity(CameraSettingsActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.listview);
		// Measuring and laying out gives the list child views, so getChildAt(0) below is not null.
		layout(list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.gridview);
		grid.performItemClick(null, 2, 2);
		confirm(dialog);
		// Grid cell 2 is expected to store the ghost3 drawable id under cameraDraw.
		assertEquals(R.drawable.ghost3, settings.getSharedPreferences("beckettKuso", Context.MODE_PRIVATE)
				.getInt("cameraDraw", 0));
	}

	@Test
	public void cameraSelectStartsCameraWithItsPattern() {
		CameraSelectActivity select = Robolectric.buildActivity(CameraSelectActivity.class).setup().get();
		select.findViewById(R.id.camera_pattern1).performClick();
		// A missing extra would read back as 0, so the check proves each button passes its own
		// pattern number.
		assertEquals(1, assertStarted(select, CameraActivity.class).getIntExtra("pattern", 0));
		select.findViewById(R.id.camera_pattern2).performClick();
		assertEquals(2, assertStarted(select, CameraActivity.class).getIntExtra("pattern", 0));
	}

	@Test
	public void cameraInitDialogAndAppRecommendOpen() {
		Activity dialog = Robolectric.buildActivity(CameraInitDialog.class).setup().get();
		// A non-empty content frame shows that the dialog activity inflated its layout.
		assertTrue(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildCount() > 0);
		assertFalse(Robolectric.buildActivity(AppRecommendActivity.class).setup().get().isFinishing());
	}

	@Test
	public void imageDownloaderReportsProgressThenThePathAtOnceWhenPresentAndResumesACutDownload() throws Exception {
		Image image = new Image();
		image.imageUrl = TestSupport.server().url() + "/kuso_image/gif/102.gif";
		File file = new File(new FileUtils().getImagePath() + "102.gif");
		// Deleting first forces a real download instead of the instant answer for an existing
		// file.
		file.delete();
		final List<Object> events = new ArrayList<Object>();
		ImageDownloader.DownloadImageCallback callback = new ImageDownloader.DownloadImageCallback() {

			@Override
			public void onComplete(String path, android.widget.ImageView v) {
				events.add(path);
			}

			@Override
			public void onError() {
				events.add("error");
			}

			@Override
			public void progress(int progress) {
				events.add(progress);
			}
		};
		new ImageDownloader(image, RuntimeEnvironment.getApplication(), null).download(callback, null);
		TestSupport.waitFor(() -> events.contains(file.getPath()));
		// The path is the last event and progress 100 the one before it, so progress must reach
		// 100 before completion is reported.
		assertEquals(100, events.get(events.size() - 2));
		assertTrue(file.length() > 0);

		events.clear();
		// With the server stopped, the only way to get the path as the first event is to answer
		// from the file already on disk.
		TestSupport.server().stop();
		try {
			new ImageDownloader(image, RuntimeEnvironment.getApplication(), null).download(callback, null);
			TestSupport.waitFor(() -> !events.isEmpty());
			assertEquals(file.getPath(), events.get(0));
		} finally {
			TestSupport.server().restart();
		}

		// cut off twice, then whole: each call goes on from where the last one stopped
		image = new Image();
		image.imageUrl = TestSupport.server().url() + "/kuso_image/gif/103.gif";
		// Fetched in full straight from the server, so the resumed file can be compared byte for
		// byte below.
		byte[] whole = ImageUtil.readInputStream(HttpManager.getRequest(image.imageUrl));
		File cut = new File(new FileUtils().getImagePath() + "103.gif");
		cut.delete();
		// Both the final and the temporary copy are removed, so the resume starts from zero bytes.
		new File(new FileUtils().getImageTempPath() + "103.gif").delete();
		events.clear();
		TestSupport.server().fileMode(KusoServer.FileMode.CUT);
		try {
			new ImageDownloader(image, RuntimeEnvironment.getApplication(), null).download(callback, null);
			TestSupport.waitFor(() -> events.contains("error"));
			// completeSize holds how much the cut-off first call saved, the point the next call
			// goes on from.
			long first = image.completeSize;
			new ImageDownloader(image, RuntimeEnvironment.getApplication(), null).download(callback, null);
			// The count reaching two means the second cut-off call has reported once more.
			TestSupport.waitFor(() -> events.size() == 2);
			// After a cut-off call the final file must still be absent.
			assertFalse(cut.exists());
			assertTrue(image.completeSize > first);
		} finally {
			TestSupport.server().fileMode(KusoServer.FileMode.NORMAL);
		}
		events.clear();
		new ImageDownloader(image, RuntimeEnvironment.getApplication(), null).download(callback, null);
		TestSupport.waitFor(() -> events.contains(cut.getPath()));
		// Once served whole, the download ends with progress 100 and then the path.
		assertEquals(100, events.get(events.size() - 2));
		assertArrayEquals(whole, ImageUtil.readInputStream(new FileInputStream(cut)));

		// sent without a length
		image = new Image();
		image.imageUrl = TestSupport.server().url() + "/kuso_image/gif/101.gif";
		File chunked = new File(new FileUtils().getImagePath() + "101.gif");
		chunked.delete();
		events.clear();
		TestSupport.server().fileMode(KusoServer.FileMode.CHUNKED);
		try {
			new ImageDownloader(image, RuntimeEnvironment.getApplication(), null).download(callback, null);
			TestSupport.waitFor(() -> !events.isEmpty());
			// Without a length the path must be the very first event, with no progress reported
			// before it.
			assertEquals(chunked.getPath(), events.get(0));
		} finally {
			TestSupport.server().fileMode(KusoServer.FileMode.NORMAL);
		}
	}

	@Test
	public void wapDialogShowsThePageAndBackClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the constructor is called, so it must show the dialog by itself.
		new WapDialog(activity, "http://example.com/ad.html");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView webView = findWebView(dialog.getWindow().getDecorView());
		assertEquals("http://example.com/ad.html", shadowOf(webView).getLastLoadedUrl());
		// A back key-down alone has to dismiss the dialog.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sqlDataManageSeedsOnceAndRoundTrips() {
		SqlDataManage data = new SqlDataManage(RuntimeEnvironment.getApplication());
		// The database may already hold rows, so the seed check below accepts either the earlier
		// count or exactly seven.
		int before = data.read().size();
		data.insertEmpty();
		// Called twice to show seeding happens only once: a second call adds no rows.
		data.insertEmpty();
		int seeded = data.read().size();
		assertTrue(before > 0 ? seeded == before : seeded == 7);
		data.insert("你好", "/sdcard/a.jpg");
		List<SpeechEntity> all = data.read();
		assertEquals(seeded + 1, all.size());
		assertEquals("/sdcard/a.jpg", all.get(seeded).getPhoto());
		// The new row is expected to carry id seeded + 1, so ids must start at 1 and run without
		// gaps.
		data.update(seeded + 1, "再见", "/sdcard/b.jpg");
		SpeechEntity row = data.readFromId(seeded + 1);
		assertEquals("再见", row.getContent());
		assertEquals("/sdcard/b.jpg", row.getPhoto());
		// An unknown id is expected to give null, not an exception.
		assertNull(data.readFromId(9999));
	}

	private static Intent assertStarted(Activity from, Class<?> cls) {
		// getNextStartedActivity removes the intent from the queue, so each call checks a
		// different start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains the main looper so work the button's handler posted has run before the caller
		// reads preferences or views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void layout(ViewGroup view) {
		view.measure(480, 800);
		view.layout(0, 0, 480, 800);
	}

	private static String rowText(ListView list, int position) {
		// Builds a fresh row view from the adapter, so the text reflects adapter data even when
		// the list was never laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.fart_settins_des))
				.getText().toString();
	}

	/**
	 * Depth-first search that returns the first WebView found in the view tree, or null when there
	 * is none.
	 */
	private static WebView findWebView(android.view.View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
