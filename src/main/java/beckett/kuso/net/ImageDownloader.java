package beckett.kuso.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import beckett.kuso.image.Image;
import beckett.kuso.system.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片流下载。
 *
 */
public class ImageDownloader {
	/**
	 * 下载回调
	 *
	 */
	public interface DownloadImageCallback {
		public void onComplete(String path, ImageView v);

		public void onError();

		public void progress(int progress);
	}

	/**
	 * 下载线程，用于下载图片，处理进度和跳转信息
	 *
	 */
	public class DownloadThread extends Thread {
		private ImageView imageView;
		private DownloadImageCallback imageCallback;

		public DownloadThread(DownloadImageCallback imageCallback, ImageView v) {
			this.imageCallback = imageCallback;
			this.imageView = v;
		}

		@Override
		public void run() {
			try {

				// The temporary and final files share the file name taken from the image URL. The
				// download goes into the temporary file, which becomes the final one when it is whole.
				File tmpFile = new File(fileUtils.getImageTempPath() + FileUtils.getFileName(image.imageUrl));
				File file = new File(fileUtils.getImagePath() + FileUtils.getFileName(image.imageUrl));

				// An existing final file is reported as complete at once, with no request made.
				if (!file.exists()) {
					tmpFile.createNewFile();
				} else {
					Message msg = new Message();
					msg.getData().putInt("code", 1);
					msg.getData().putString("path", file.getPath());
					handler.sendMessage(msg);
					return;
				}

				URL url = new URL(image.imageUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// Asks the server to resume from image.completeSize.
				connection.setRequestProperty("Range", "bytes=" + image.completeSize + "-");
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				RandomAccessFile threadfile = null;
				InputStream inStream = null;
				long totalSize = connection.getContentLength();
				// A 206 answer carries the bytes from the resume point on; any other answer carries
				// the whole file, so the download starts again from 0. An unknown length stays -1.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					image.completeSize = 0;
				} else if (totalSize >= 0) {
					totalSize += image.completeSize;
				}

				// Writes into the temporary file, cut to the resume point and positioned there.
				threadfile = new RandomAccessFile(tmpFile, "rwd");
				try {
					threadfile.setLength(image.completeSize);
					threadfile.seek(image.completeSize);

					inStream = connection.getInputStream();
					byte[] buffer = new byte[1024 * 4];
					int offset = -1;

					while ((offset = inStream.read(buffer)) != -1) {// 将图片流写入文件
						threadfile.write(buffer, 0, offset);
						image.completeSize += offset;
						// Percentage of the reported length, sent only when the length is known.
						// For example, 2048 of 8192 bytes gives 25.
						if (totalSize > 0) {
							Message msg = new Message();
							msg.getData().putInt("code", DOWNLOADING);
							msg.getData().putInt("progress", (int) (image.completeSize * 100 / totalSize));
							handler.sendMessage(msg);
							Log.i("progress--------------------",
									(int) (image.completeSize * 100 / totalSize) + "--------------------------");
						}
					}
				} finally {
					threadfile.close();
					if (inStream != null) {
						inStream.close();
					}
					connection.disconnect();
				}

				// 下载完成后跳转到ImageView; a short download is an error, resumed by the next call.
				Message msg = new Message();
				if ((totalSize < 0 || totalSize == image.completeSize) && tmpFile.renameTo(file)) {
					msg.getData().putInt("code", 1);
					msg.getData().putString("path", file.getPath());
				} else {
					msg.getData().putInt("code", 0);
				}
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.getData().putInt("code", 0);
				handler.sendMessage(msg);
			}
		}

		/**
		 * Created while the thread object is being constructed, so it binds to the calling
		 * thread's Looper. download must therefore be called from a thread that has one, and the
		 * callbacks run there.
		 */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The codes are 1 for done with a path, 0 for error, and 2 for progress.
				int code = msg.getData().getInt("code");
				if (code == 1) {
					String path = msg.getData().getString("path");
					imageCallback.onComplete(path, imageView);
				} else if (code == 0) {
					imageCallback.onError();
				} else if (code == DOWNLOADING) {
					int progress = msg.getData().getInt("progress");
					imageCallback.progress(progress);
				}
			}
		};
	}

	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;

	private Image image;
	private Context context;
	private int fileSize;
	private Handler mHandler;
	private FileUtils fileUtils;

	public ImageDownloader(Image image, Context context, Handler mHandler) {
		this.image = image;
		this.mHandler = mHandler;
		this.context = context;
		fileUtils = new FileUtils();
	}
	
	private boolean isFirst(String urlstr) {
		return false;
	}
	
	public void download(DownloadImageCallback imageCallback, ImageView v) {
		// Each call starts a new thread that advances the same image.completeSize.
		new DownloadThread(imageCallback, v).start();
	}

	public void delete(String urlstr) {

	}
}
