/*
 * Stores a finished camera picture in two steps. First the bytes go to a file under the given
 * directory. Only if that write succeeds is a row describing the file inserted into the media
 * store, so galleries can list it.
 */
package beckett.kuso.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.location.Location;
import android.provider.MediaStore.Images;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a taken picture and adds it to the media store.
 */
public class ImageManager {

	private static final String TAG = "ImageManager";

	/**
	 * Writes directory/filename and inserts it into MediaStore.Images. The bitmap (the photo with
	 * the ghost drawn in) is written as JPEG; only when it is null are the camera's jpegData
	 * written as they came. The pixels are stored as the sensor gave them, and CameraActivity
	 * drew the ghost turned by 270 - orientation to match them, so the picture stands upright
	 * when turned clockwise by orientation + 90; that angle, to the nearest 90 degrees, goes into
	 * the ORIENTATION column (0 when orientation is -1, unknown).
	 */
	public static void addImage(ContentResolver cr, String title, long dateTaken,
			Location location, String directory, String filename, Bitmap source,
			byte[] jpegData, int[] degree, int orientation) {
		int rotation = 0;
		if (orientation >= 0) {
			// Example: orientation 80 rounds to 90, plus 90 gives 180. 315 rounds to 360, plus 90
			// gives 450, which wraps to 90. 300 rounds to 270, plus 90 wraps to 0.
			rotation = ((Math.round(orientation / 90f) * 90) + 90) % 360;
		}

		OutputStream outputStream = null;
		// Only a starting value. It is replaced by the File's absolute path once the File is
		// built.
		String filePath = directory + "/" + filename;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				// The result of mkdirs is not checked. A directory that could not be made shows up
				// as an IOException when the stream opens.
				dir.mkdirs();
			}
			File file = new File(directory, filename);
			filePath = file.getAbsolutePath();
			outputStream = new FileOutputStream(file);
			if (source != null) {
				source.compress(CompressFormat.JPEG, 90, outputStream);
			} else if (jpegData != null) {
				outputStream.write(jpegData);
			} else {
				// With neither a bitmap nor bytes, nothing is written and no media row is added.
				return;
			}
		} catch (IOException ex) {
			Log.w(TAG, ex);
			return;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}

		ContentValues values = new ContentValues(9);
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, filename);
		values.put(Images.Media.DATE_TAKEN, dateTaken);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.ORIENTATION, rotation);
		values.put(Images.Media.DATA, filePath);
		// The size is read back from the written file, so it matches what compress or write
		// produced.
		values.put(Images.Media.SIZE, new File(filePath).length());
		try {
			cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			// no media provider, or it refused the row; the file is written all the same
			Log.w(TAG, e);
		}
	}
}
