/*
 * Maps folder names to directories under kuso/ on external storage, creating a directory each time
 * its path is asked for. Small file helpers are built on top of those paths.
 */
package beckett.kuso.system;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 外部存储上的应用目录，用到时创建。
 */
public class FileUtils {

	private static String getPath(String folder) {
		File dir = new File(Environment.getExternalStorageDirectory(), "kuso/" + folder);
		// Runs on every call. The returned path ends with a slash so a file name can be appended
		// directly.
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 清空图片缓存目录
	 */
	public static void clearImageCache() {
		if (!existSDCard()) {
			return;
		}
		// Only direct children are deleted. A subfolder that is not empty stays, because
		// File.delete removes only empty directories.
		File[] files = new File(getPath("image")).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static String getFileName(String url) {
		// Example: "a/b/c.gif" gives "c.gif". A string with no slash comes back whole, since
		// lastIndexOf returns -1.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public String getImagePath() {
		return getPath("image");
	}

	public String getIconPath() {
		return getPath("icon");
	}

	public String getImageTempPath() {
		return getPath("temp");
	}

	public String getDownloadPath() {
		return getPath("download");
	}

	public String getCameraPath() {
		return getPath("camera");
	}

	public String getDownImagePath(String url) {
		return getImagePath() + ImageUtil.getImageFileName(url);
	}

	public void copyFile(String from, String to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		// The whole source file is read into memory before writing. readInputStream closes the
		// input.
		out.write(ImageUtil.readInputStream(new FileInputStream(from)));
		out.close();
	}
}
