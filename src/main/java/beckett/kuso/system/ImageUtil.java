/*
 * Bitmap helpers: decoding from a file, a URL or a drawable, rounding corners, resolving a gallery
 * Uri to a file path, and reading any stream fully into bytes. HttpManager and FileUtils also use
 * the stream reader.
 */
package beckett.kuso.system;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import beckett.kuso.net.HttpManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	public static String getImageFileName(String url) {
		return FileUtils.getFileName(url);
	}

	/**
	 * @param small true时按2倍缩小读取，省内存
	 */
	public static Bitmap loadBitmap(String path, boolean small) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 2 halves each side, so the bitmap takes a quarter of the memory. For
		// example, 2000 × 1000 decodes as 1000 × 500.
		opts.inSampleSize = small ? 2 : 1;
		// decodeFile returns null when the file is missing or is not an image.
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 相册返回的Uri转成文件路径
	 */
	public static String getRealPath(Uri uri, Context context) {
		// A file Uri already carries the path. Other Uris are looked up through the media DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			// With no cursor, the Uri's own path is returned instead. An empty cursor gives null.
			return uri.getPath();
		}
		String path = null;
		if (cursor.moveToFirst()) {
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
		cursor.close();
		return path;
	}

	public static byte[] readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads in 4 KB chunks until the end of the stream, then closes it, so callers must not
		// reuse the stream.
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		is.close();
		return out.toByteArray();
	}

	public static Bitmap getBitmapFromUrl(String url) throws Exception {
		byte[] data = readInputStream(HttpManager.getRequest(url));
		// decodeByteArray returns null when the bytes are not an image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Drawable geRoundDrawableFromUrl(String url, int pixels) throws Exception {
		Bitmap bitmap = getBitmapFromUrl(url);
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the photo's pixels
		// only where the mask is opaque, cutting the corners at the given radius.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return new BitmapDrawable(output);
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap, not a copy, so recycling it also affects the
			// drawable.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size reports -1, so each side is raised to at least 1,
		// since createBitmap rejects sizes below 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
