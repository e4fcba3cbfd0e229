/*
 * Tests of AsyncImageLoader against the test KusoServer. Callback results are queued in events and
 * taken in order by next(), which polls until the loader's background work has produced one. The
 * tests check that a load fails without mounted storage. They also check that a response cut off
 * midway reports an error and leaves no partial file behind, so the next load fetches the whole
 * image. A GIF sent without a length must still finish and report its download path.
 */
package beckett.kuso.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import beckett.kuso.TestSupport;
import beckett.kuso.image.Image;
import beckett.kuso.system.FileUtils;
import beckett.kuso.system.ImageUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kusoserver.KusoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** AsyncImageLoader as the screens call it: icons for the lists, GIF downloads for the pager and notice. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

	/**
	 * Results arrive from the loader's background work, so tests read them only through next().
	 */
	private final List<Object> events = new ArrayList<Object>();

	/**
	 * Only the Drawable, Bitmap and error results are recorded; the other overloads are not
	 * reached by these loads.
	 */
	private final AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
		public void imageLoaded(byte[] bytes, String url, ImageView v) {
		}

		public void imageLoaded(InputStream is, String url, ImageView v) {
		}

		public void imageLoaded(InputStream is, String url) {
		}

		public void imageLoaded(Drawable drawable, String url) {
			events.add(drawable);
		}

		public void imageLoaded(Bitmap bitmap, String url) {
			events.add(bitmap);
		}

		public void onError(Exception e) {
			events.add("error");
		}
	};

	private static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers disk statistics for the storage directory: 1 << 20 blocks in all, with 1 << 19
		// free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	private Object next() {
		TestSupport.waitFor(() -> !events.isEmpty());
		return events.remove(0);
	}

	@Test
	public void iconCutOffMidwayFailsAndIsFetchedWholeNextTime() throws Exception {
		String url = HttpUrlConfig.getIconUrl("104.png");
		// Storage is not mounted yet, so the load reports an error and no drawable.
		new AsyncImageLoader().loadDrawable(url, callback, false, false); // no storage: no drawable
		assertEquals("error", next());
		mountStorage();
		KusoServer server = TestSupport.server();
		// The full length, fetched directly, is what a complete cached file must later measure.
		int size = ImageUtil.readInputStream(HttpManager.getRequest(url)).length;
		File icon = new File(new FileUtils().getIconPath() + "104.png");
		File cached = new File(new FileUtils().getImagePath() + "104.png");
		// With CUT mode set, both load paths must fail; try and finally put normal mode back even
		// if an assertion fails.
		server.fileMode(KusoServer.FileMode.CUT);
		try {
			new AsyncImageLoader().loadDrawable(url, callback, false, false);
			assertEquals("error", next());
			new AsyncImageLoader().loadBitmap(url, callback, false);
			assertEquals("error", next());
		} finally {
			server.fileMode(KusoServer.FileMode.NORMAL);
		}
		// A failed load leaves neither the icon file nor the cached image behind.
		assertFalse(icon.exists() || cached.exists());
		new AsyncImageLoader().loadDrawable(url, callback, false, false);
		assertTrue(next() instanceof Drawable);
		// loadDrawable caches under the icon path and loadBitmap under the image path, each at the
		// full length.
		assertEquals(size, icon.length());
		new AsyncImageLoader().loadBitmap(url, callback, false);
		assertTrue(next() instanceof Bitmap);
		assertEquals(size, cached.length());
	}

	@Test
	public void gifSentWithoutLengthIsReportedComplete() {
		KusoServer server = TestSupport.server();
		Image image = new Image();
		image.imageUrl = server.url() + "/kuso_image/gif/105.gif";
		final String path = new FileUtils().getDownImagePath(image.imageUrl);
		// Deleting first makes the file at path come from this download.
		new File(path).delete();
		server.fileMode(KusoServer.FileMode.CHUNKED);
		try {
			new AsyncImageLoader().downloadImage(image, null, new AsyncImageLoader.DownloadImageCallback() {
				public void onError() {
					events.add("error");
				}

				public void progress(int progress) {
					// Even with no length sent, every reported progress stays within 0 to 100.
					assertTrue(progress >= 0 && progress <= 100);
				}

				public void onComplete(String filePath, ImageView imageView) {
					events.add(filePath);
				}
			});
			// onComplete reports the path that getDownImagePath gives for the URL.
			assertEquals(path, next());
		} finally {
			server.fileMode(KusoServer.FileMode.NORMAL);
		}
	}
}
