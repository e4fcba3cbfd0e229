/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable of android-gif-drawable. The served library
 * decodes through Android-only native code that does not load on the JVM (Robolectric), so this
 * small replacement decodes the file with the JDK's GIF reader (javax.imageio) instead: it checks
 * the file is a GIF with at least one frame, and draws that first frame at its size. It does not
 * animate. A file it cannot decode throws IOException.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * Unlike the library class, it does not implement Animatable, so there is no start, stop or
 * isRunning.
 */
public class GifDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private final int width;
	private final int height;
	private Bitmap frame;

	public GifDrawable(String filePath) throws IOException {
		if (filePath == null) {
			throw new IOException("no file");
		}
		byte[] data = Files.readAllBytes(Paths.get(filePath));
		if (data.length < 6 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			throw new IOException("not a GIF file: " + filePath);
		}
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		ImageInputStream in = new MemoryCacheImageInputStream(new ByteArrayInputStream(data));
		try {
			reader.setInput(in, false);
			if (reader.getNumImages(true) < 1) {
				throw new IOException("GIF without frames: " + filePath);
			}
			BufferedImage first = reader.read(0);
			width = first.getWidth();
			height = first.getHeight();
			int[] pixels = first.getRGB(0, 0, width, height, null, 0, width);
			frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			frame.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (RuntimeException e) {
			throw new IOException("cannot decode GIF " + filePath, e);
		} finally {
			reader.dispose();
			in.close();
		}
	}

	/** Frees the frame; the drawable draws nothing afterwards. */
	public void recycle() {
		if (frame != null) {
			frame.recycle();
			frame = null;
		}
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (frame != null) {
			canvas.drawBitmap(frame, null, getBounds(), paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
