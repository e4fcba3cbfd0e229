/*
 * Loads images by URL on background threads and passes results back through a Handler made on the
 * calling thread, which then calls ImageCallback, DownloadImageCallback or BitmapCallback there.
 * Bitmaps, drawables and raw bytes each have a map of soft references keyed by URL; a live hit is
 * returned at once, while a miss returns null and the result arrives later. Bitmaps and drawables
 * are also kept as files on external storage: a file is written whole from the network, then
 * decoded from disk. lock() and unlock() pause and resume loading through the shared mAllowLoad
 * flag and the lock monitor, and a running downloadImage stops when the flag is cleared.
 */
package beckett.kuso.net;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.ImageView;

import beckett.kuso.image.Image;
import beckett.kuso.system.FileUtils;
import beckett.kuso.system.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class AsyncImageLoader {
	/**
	 * Cleared by lock() and set by unlock(). It is volatile because the download loop in
	 * downloadImage reads it without holding the monitor.
	 */
	private volatile boolean mAllowLoad = true;
	private boolean firstLoad = true;
	/**
	 * When false, loadBitmap and loadImputBytes skip their memory caches, and loadBitmapFromUrl
	 * skips the disk cache and decodes straight from the network.
	 */
	private boolean isCache = true;
	/**
	 * Monitor that paused loader threads wait on and that unlock() notifies.
	 */
	private Object lock = new Object();
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	// The loader threads fill the caches while the calling thread reads and clears them.
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private Map<String, SoftReference<byte[]>> streamCache = Collections.synchronizedMap(new HashMap<String, SoftReference<byte[]>>());
	/**
	 * A LinkedHashMap keeps insertion order, so the entries clearBitmap takes first are the ones
	 * added earliest.
	 */
	private Map<String, SoftReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>());
	private Image image;

	/**
	 * New loads in loadBitmap and loadImputBytes wait before fetching, and a running downloadImage
	 * returns after its next buffer.
	 */
	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	/**
	 * Only the in-memory maps are emptied; image files on disk remain.
	 */
	public void clearCache() {
		if (imageCache != null) {
			imageCache.clear();
		}
		if (streamCache != null) {
			streamCache.clear();
		}
		if (bitmapCache != null) {
			bitmapCache.clear();
		}
	}

	/**
	 * Setting the flag under the monitor before notifyAll means a thread that reads the flag under
	 * the same monitor either sees true or is already waiting and is woken.
	 */
	public void unlock() {
		synchronized (lock) {
			mAllowLoad = true;
			lock.notifyAll();
		}
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void clearBitmap() {
		LinkedHashMap<String, SoftReference<Bitmap>> list = new LinkedHashMap<String, SoftReference<Bitmap>>();
		Iterator iter;
		// Iterating a synchronized map needs the map's own lock held by hand, or a put from a
		// loader thread could throw ConcurrentModificationException.
		synchronized (bitmapCache) {
			iter = bitmapCache.keySet().iterator();
			int count = 0;
			while (iter.hasNext() && count < 2) {
				Object key = iter.next();
				SoftReference<Bitmap> softReference = bitmapCache
						.get((String) key);
				Bitmap bmp = softReference.get();
				list.put((String) key, softReference);
				count++;
			}
		}
		// Recycling is done outside the map lock, on the copied entries, and only for bitmaps
		// still live and not yet recycled.
		iter = list.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			SoftReference<Bitmap> softReference = list
					.get((String) key);
			Bitmap bm = softReference.get();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
			bitmapCache.clear();
		}
		System.gc();
	}

	/**
	 * On a miss, or when the soft reference has been cleared, this starts a thread and returns
	 * null; the bitmap then arrives through imageLoaded(Bitmap, String) or onError on the calling
	 * thread.
	 */
	public Bitmap loadBitmap(final String imageUrl,
			final ImageCallback imageCallback, final boolean reload) {

		if (bitmapCache.containsKey(imageUrl) && isCache) {
			SoftReference<Bitmap> softReference = bitmapCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// The handler dispatches on the "code" bundle entry, not on what: 1 carries the result in
		// obj, and 0 carries an exception or, for a bare Message, null.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				int code = message.getData().getInt("code");
				if (code == 1) {
					imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
				} else if (code == 0) {
					imageCallback.onError((Exception) message.obj);
				}
			}
		};
		new Thread() {
			public void run() {
				// Waits once, and only if loading is paused; the flag is read under the lock that
				// unlock() sets it under, so its notify is not missed.
				synchronized (lock) {
					if (!mAllowLoad) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				Bitmap bitmap;
				try {
					bitmap = loadBitmapFromUrl(imageUrl);
				} catch (Exception e) {
					// obtainMessage(0, e) sets what to 0 and obj to the exception.
					Message message = handler.obtainMessage(0, e);
					message.getData().putInt("code", 0);
					handler.sendMessage(message);
					return;
				}
				if (bitmap != null) {
					// The bitmap is cached before the message is sent, so a callback that asks for
					// the same URL again gets a hit.
					bitmapCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					Message message = handler.obtainMessage(0, bitmap);
					message.getData().putInt("code", 1);
					handler.sendMessage(message);
				} else {
					// A null bitmap produces code 0 with no obj, so onError receives null.
					Message message = new Message();
					message.getData().putInt("code", 0);
					handler.sendMessage(message);
				}
			}
		}.start();
		return null;
	}

	/**
	 * Unlike the other loaders, this ignores isCache. For round images a failure is only printed;
	 * a null drawable reaches onError with null, as in loadBitmap.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback, final boolean isRound,
			final boolean reload) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				int code = message.getData().getInt("code");
				if (code == 1) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				} else if (code == 0) {
					imageCallback.onError((Exception) message.obj);
				}
			}
		};
		new Thread() {
			public void run() {
				Drawable drawable = null;
				if (isRound) {
					try {
						drawable = ImageUtil.geRoundDrawableFromUrl(imageUrl,
								20);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// loadImageFromUrl keeps its file copies in the icon folder, separate from
						// the image folder used for bitmaps.
						drawable = loadImageFromUrl(imageUrl, reload);
					} catch (Exception e) {
						Message message = handler.obtainMessage(0, e);
						message.getData().putInt("code", 0);
						handler.sendMessage(message);
						return;
					}
				}
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					Message message = handler.obtainMessage(0, drawable);
					message.getData().putInt("code", 1);
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.getData().putInt("code", 0);
					handler.sendMessage(message);
				}
			}
		}.start();
		return null;
	}

	/**
	 * Follows the same flow as loadBitmap for raw response bytes kept in streamCache. The
	 * ImageView is passed to imageLoaded unchanged.
	 */
	public byte[] loadImputBytes(final String imageUrl,
			final ImageCallback imageCallback, final ImageView imageView,
			final boolean reload) {
		if (streamCache.containsKey(imageUrl) && isCache) {
			SoftReference<byte[]> softReference = streamCache.get(imageUrl);
			byte[] bytes = softReference.get();
			if (bytes != null) {
				return bytes;
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				int code = message.getData().getInt("code");
				if (code == 1) {
					imageCallback.imageLoaded((byte[]) message.obj, imageUrl,
							imageView);
				} else if (code == 0) {
					imageCallback.onError((Exception) message.obj);
				}
			}
		};
		new Thread() {
			public void run() {
				synchronized (lock) {
					if (!mAllowLoad) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				byte[] bytes;
				try {
					bytes = loadBytesFromUrl(imageUrl);
				} catch (Exception e) {
					Message message = handler.obtainMessage(0, e);
					message.getData().putInt("code", 0);
					handler.sendMessage(message);
					return;
				}
				if (bytes != null) {
					streamCache.put(imageUrl, new SoftReference<byte[]>(bytes));
					Message message = handler.obtainMessage(0, bytes);
					message.getData().putInt("code", 1);
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.getData().putInt("code", 0);
					handler.sendMessage(message);
				}
			}
		}.start();
		return null;
	}

	/**
	 * Runs on a loader thread. When storage is mounted, more than 10 MB is free and isCache is
	 * set, it serves the file copy in the image folder, downloading it first if absent. Otherwise
	 * it decodes straight from an HTTP GET. Any exception is rethrown wrapped in a new Exception.
	 */
	private Bitmap loadBitmapFromUrl(String url) throws Exception {
		try {
			getSDFreeSize();
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)
					&& getSDFreeSize() > 10 && isCache) {
				FileUtils fileUtils = new FileUtils();
				File folder = new File(fileUtils.getImagePath());
				File[] files = folder.listFiles();
				// More than 25 files in the folder wipes the whole folder before the lookup.
				if (files.length > 25) {
					checkAndDeleteCache();
				}
				File f = new File(fileUtils.getImagePath()
						+ ImageUtil.getImageFileName(url));
				if (f.exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPurgeable = true;
					// A 500 KB file (512000 bytes) lies between 307200 and 819200, so it decodes
					// with inSampleSize 2, which halves each side and keeps a quarter of the
					// pixels. Files under 300 KB decode at full size.
					if (f.length() < 20480) { // 0-20k
						opts.inSampleSize = 1;
					} else if (f.length() < 51200) { // 20-50k
						opts.inSampleSize = 1;
					} else if (f.length() < 307200) { // 50-300k
						opts.inSampleSize = 1;
					} else if (f.length() < 819200) { // 300-800k
						opts.inSampleSize = 2;
					} else if (f.length() < 1048576) { // 800-1024k
						opts.inSampleSize = 4;
					} else {
						opts.inSampleSize = 8;
					}
					Log.i("getMapFromSdCard-------------",
							"getMapFromSdCard-------------");
					try {
						return BitmapFactory.decodeFile(f.getPath(), opts);
					} catch (OutOfMemoryError e) {
						// A download would give the same file again, so this load fails.
						e.printStackTrace();
						return null;
					}
				}
				InputStream input = HttpManager.getRequest(url);
				if (input != null) {
					f.createNewFile();
					DataInputStream in = new DataInputStream(input);
					FileOutputStream out = new FileOutputStream(f);
					boolean whole = false;
					try {
						byte[] buffer = new byte[1024];
						/* 读取数据 */
						int byteread = 0;
						while ((byteread = in.read(buffer)) != -1) {
							out.write(buffer, 0, byteread);
						}
						whole = true;
					} finally {
						out.close();
						// A copy cut off midway is deleted, so a later load fetches the image again.
						if (!whole) {
							f.delete();
						}
						in.close();
					}
					// After the file is written, the second call finds it and decodes it through
					// the branch above.
					return loadBitmapFromUrl(url);
				} else {
					return null;
				}
			} else {
				// With 10 MB or less free, the image folder is wiped, and the image then loads
				// from the network without being saved.
				if (Environment.getExternalStorageState()
						.equals(android.os.Environment.MEDIA_MOUNTED)
						&& getSDFreeSize() <= 10) {
					checkAndDeleteCache();
				}
				InputStream is = null;
				int length = 0;
				HttpURLConnection conn = (HttpURLConnection) new URL(url)
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5 * 1000);
				// Any status other than 200 leaves is null, and the method returns null.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					// getContentLength returns -1 when the length is unknown, which falls in the
					// first band and decodes at full size.
					length = conn.getContentLength();
				}
				if (is != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPurgeable = true;
					if (length < 20480) { // 0-20k
						opts.inSampleSize = 1;
					} else if (length < 51200) { // 20-50k
						opts.inSampleSize = 1;
					} else if (length < 307200) { // 50-300k
						opts.inSampleSize = 1;
					} else if (length < 819200) { // 300-800k
						opts.inSampleSize = 2;
					} else if (length < 1048576) { // 800-1024k
						opts.inSampleSize = 4;
					} else {
						opts.inSampleSize = 8;
					}
					try {
						// On OutOfMemoryError the finally block still closes the stream and the
						// connection, and the method returns null.
						return BitmapFactory.decodeStream(is, null, opts);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} finally {
						is.close();
						conn.disconnect();
					}
				}
				return null;
			}
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	public boolean isCache() {
		return isCache;
	}

	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}

	/**
	 * Deletes each entry listed in the image folder when storage is mounted, which empties the
	 * disk cache used by loadBitmapFromUrl.
	 */
	private void checkAndDeleteCache() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			FileUtils fileUtils = new FileUtils();
			File f = new File(fileUtils.getImagePath());
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Does the same wipe without the mounted check. downloadImage calls it when space runs low.
	 */
	private void clearImageCache() {
		FileUtils fileUtils = new FileUtils();
		String path = fileUtils.getImagePath();
		File floder = new File(path);
		if (floder != null && floder.exists()) {
			File[] files = floder.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Returns free external storage in whole megabytes, rounded down. For example, 3000 free
	 * blocks of 4096 bytes is 12288000 bytes, which gives 11.
	 */
	public long getSDFreeSize() {
		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
	}

	/**
	 * Reads the whole response into memory through ImageUtil, so a large image is held as a single
	 * array.
	 */
	public byte[] loadBytesFromUrl(String url) throws Exception {
		try {
			InputStream is = HttpManager.getRequest(url);
			return ImageUtil.readInputStream(is);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	@SuppressWarnings("unused")
	private byte[] getBytes(String filePath) {
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Static disk-backed loader that uses the icon folder with no free-space check. It returns
	 * null when storage is not mounted or the request yields no stream.
	 */
	public static Drawable loadImageFromUrl(String url, boolean reload)
			throws Exception {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			FileUtils fileUtils = new FileUtils();
			File f = new File(fileUtils.getIconPath()
					+ ImageUtil.getImageFileName(url));
			if (f.exists()) {
				try {
					return Drawable.createFromPath(f.getPath());
				} catch (OutOfMemoryError e) {
					// A download would give the same file again, so this load fails.
					e.printStackTrace();
					return null;
				}
			}
			InputStream input = HttpManager.getRequest(url);
			if (input != null) {
				f.createNewFile();
				DataInputStream in = new DataInputStream(input);
				FileOutputStream out = new FileOutputStream(f);
				boolean whole = false;
				try {
					byte[] buffer = new byte[1024];
					/* 读取数据 */
					int byteread = 0;
					while ((byteread = in.read(buffer)) != -1) {
						out.write(buffer, 0, byteread);
					}
					whole = true;
				} finally {
					out.close();
					// A copy cut off midway is deleted, so a later load fetches the image again.
					if (!whole) {
						f.delete();
					}
					in.close();
				}
				// The second call finds the saved file and returns it through
				// Drawable.createFromPath.
				return loadImageFromUrl(url, false);
			}
		}
		return null;
	}

	/**
	 * The open response stream is handed to imageLoaded(InputStream, String, ImageView) on the
	 * handler's thread; nothing here closes it. The method itself returns null.
	 */
	public static InputStream loadImageStream(final String url,
			final ImageCallback imageCallback, final ImageView imageView) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				int code = message.getData().getInt("code");
				if (code == 1) {
					imageCallback.imageLoaded((InputStream) message.obj, url,
							imageView);
				} else if (code == 0) {
					imageCallback.onError((Exception) message.obj);
				}
			}
		};
		new Thread() {
			public void run() {
				InputStream inputstream;
				try {
					inputstream = HttpManager.getRequest(url);
				} catch (Exception e) {
					Message message = handler.obtainMessage(0, e);
					message.getData().putInt("code", 0);
					handler.sendMessage(message);
					return;
				}
				if (inputstream != null) {
					Message message = handler.obtainMessage(0, inputstream);
					message.getData().putInt("code", 1);
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.getData().putInt("code", 0);
					handler.sendMessage(message);
				}
			}
		}.start();
		return null;
	}

	/**
	 * Saves the image to its download path and reports progress, completion or error on the
	 * calling thread. When storage is mounted and 10 MB or less is free, the image folder is wiped
	 * first.
	 */
	public void downloadImage(final Image image, final ImageView imageView,
			final DownloadImageCallback imageCallback) {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)
				&& getSDFreeSize() <= 10) {
			clearImageCache();
		}
		final String imageUrl = image.imageUrl;
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				int code = message.getData().getInt("code");
				if (code == 1) {
					String path = message.getData().getString("path");
					imageCallback.onComplete(path, imageView);
				} else if (code == 0) {
					imageCallback.onError();
				} else if (code == 2) {
					int prog = message.getData().getInt("progress");
					imageCallback.progress(prog);
				}
			}
		};
		FileUtils fileUtils = new FileUtils();
		final String path = fileUtils.getDownImagePath(imageUrl);
		final File file = new File(path);
		// An existing file whose length equals image.size counts as done. Its message still goes
		// through the handler, so onComplete runs after this method returns.
		if (file.exists() && file.length() == image.size) {
			Message message = new Message();
			message.getData().putInt("code", 1);
			message.getData().putString("path", path);
			handler.sendMessage(message);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					long total = 0;
					try {
						long filesize = 0;
						URL httpUrl = new URL(imageUrl);
						URLConnection conn = httpUrl.openConnection();
						conn.setConnectTimeout(5 * 1000);
						InputStream inputstream = conn.getInputStream();
						if (inputstream != null) {
							filesize = conn.getContentLength();
							file.createNewFile();
							DataInputStream in = new DataInputStream(
									inputstream);
							FileOutputStream out = new FileOutputStream(file);
							byte[] buffer = new byte[1024];
							int byteread = 0;
							while ((byteread = in.read(buffer)) != -1) {
								total += byteread;
								out.write(buffer, 0, byteread);
								Message message = new Message();
								message.getData().putInt("code", 2);
								// Percent of the content length, sent only when the length is
								// known. For example, 51200 of 204800 bytes gives 25.
								if (filesize > 0) {
									message.getData().putInt("progress",
											(int) (total * 100 / filesize));
									handler.sendMessage(message);
								}
								// When lock() has cleared the flag, the thread returns without
								// sending a message, so neither onComplete nor onError follows.
								if (!mAllowLoad) {
									in.close();
									out.close();
									return;
								}
							}
							in.close();
							out.close();
						}
						// Completion is reported when the byte count matches the content length,
						// or at the end of a stream of unknown length; a short one is an error.
						Message message = new Message();
						if (filesize < 0 || total == filesize) {
							message.getData().putInt("code", 1);
							message.getData().putString("path", path);
						} else {
							message.getData().putInt("code", 0);
						}
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						Message message = new Message();
						message.getData().putInt("code", 0);
						handler.sendMessage(message);
					}
				}
			}).start();

		}
	}

	/**
	 * If the icon file exists, it is decoded on the calling thread and complete runs before this
	 * returns. Otherwise a new thread fetches the bitmap and calls the callback from that thread,
	 * not through a Handler.
	 */
	public void loadImageBitmap(final String imageUrl,
			final BitmapCallback callback) {
		FileUtils fileUtils = new FileUtils();
		File f = new File(fileUtils.getIconPath()
				+ ImageUtil.getImageFileName(imageUrl));
		if (f.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
			callback.complete(bitmap);
		} else {
			new Thread() {
				public void run() {
					Bitmap bitmap = null;
					try {
						bitmap = ImageUtil.getBitmapFromUrl(imageUrl);
					} catch (Exception e) {
						callback.error(e);
					}
					callback.complete(bitmap);
				}
			}.start();
		}
	}

	public interface BitmapCallback {
		public void complete(Bitmap bitmap);

		public void error(Exception e);
	}

	/**
	 * progress receives a percentage and is called only when the content length is known.
	 */
	public interface DownloadImageCallback {
		public void onError();

		public void progress(int progress);

		public void onComplete(String filePath, ImageView imageView);
	}

	/**
	 * Each loader calls the imageLoaded overload that matches its result type, or onError, so an
	 * implementer must provide every overload.
	 */
	public interface ImageCallback {
		public void imageLoaded(byte[] imageBytes, String imageUrl,
				ImageView imageView);

		public void imageLoaded(InputStream inputStream, String imageUrl,
				ImageView imageView);

		public void imageLoaded(InputStream inputStream, String imageUrl);

		public void imageLoaded(Drawable imageDrawable, String imageUrl);

		public void imageLoaded(Bitmap bitmap, String imageUrl);

		public void onError(Exception e);
	}

}
