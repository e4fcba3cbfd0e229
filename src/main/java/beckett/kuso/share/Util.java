/*
 * Turns bitmaps into PNG bytes and shrinks them step by step until those bytes fit a limit.
 * imageZoom measures each candidate with bmpToByteArray and rescales from the current size until
 * it fits.
 */
package beckett.kuso.share;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnail bytes for WeChat messages. Both methods compress as PNG, so the size that imageZoom
 * measures is the size that bmpToByteArray gives.
 */
public class Util {

	/**
	 * Scales the bitmap down, keeping its proportions, until its PNG bytes take at most maxKb
	 * kilobytes (or it is 1 x 1). A bitmap that already fits comes back as it is; the bitmaps made
	 * on the way are recycled, the given one is not.
	 */
	public static Bitmap imageZoom(Bitmap bitmap, double maxKb) {
		Bitmap current = bitmap;
		while (true) {
			double kb = bmpToByteArray(current, false).length / 1024.0;
			int w = current.getWidth();
			int h = current.getHeight();
			if (kb <= maxKb || (w <= 1 && h <= 1)) {
				return current;
			}
			// The byte count follows the pixel count, so each side shrinks by the square root.
			double scale = Math.sqrt(kb / maxKb);
			// Each side shrinks by at least one pixel, so the loop ends even when rounding would
			// keep the size. Example: 400 × 300 at 400 KB with maxKb 100 gives scale 2, so the
			// next size is 200 × 150.
			int newW = Math.max(1, Math.min(w - 1, (int) (w / scale)));
			int newH = Math.max(1, Math.min(h - 1, (int) (h / scale)));
			Bitmap zoomed = Bitmap.createScaledBitmap(current, newW, newH, true);
			// Only intermediate bitmaps are recycled. The caller's bitmap is never recycled, and
			// neither is current when createScaledBitmap returned that same object.
			if (current != bitmap && current != zoomed) {
				current.recycle();
			}
			current = zoomed;
		}
	}

	/**
	 * The bitmap as PNG bytes; with needRecycle the bitmap is recycled afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect.
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
