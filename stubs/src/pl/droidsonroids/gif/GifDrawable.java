/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable of android-gif-drawable. The served library
 * decodes through Android-only native code that does not load on the JVM (Robolectric), so this
 * small replacement decodes the file with the JDK's GIF reader (javax.imageio) instead: it checks
 * the file is a GIF with at least one frame, takes its size (the GIF's logical screen) and draws
 * its first frame. It does not animate. A file it cannot decode throws IOException.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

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
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
		if (!readers.hasNext()) {
			throw new IOException("no GIF reader in this JDK");
		}
		ImageReader reader = readers.next();
		InputStream bytes = new ByteArrayInputStream(data);
		ImageInputStream in = new MemoryCacheImageInputStream(bytes);
		try {
			reader.setInput(in, false);
			if (reader.getNumImages(true) < 1) {
				throw new IOException("GIF without frames: " + filePath);
			}
			BufferedImage first = reader.read(0);
			int left = 0;
			int top = 0;
			Node descriptor = child(reader.getImageMetadata(0), "ImageDescriptor");
			if (descriptor != null) {
				left = intAttribute(descriptor, "imageLeftPosition");
				top = intAttribute(descriptor, "imageTopPosition");
			}
			int w = 0;
			int h = 0;
			Node screen = child(reader.getStreamMetadata(), "LogicalScreenDescriptor");
			if (screen != null) {
				w = intAttribute(screen, "logicalScreenWidth");
				h = intAttribute(screen, "logicalScreenHeight");
			}
			if (w <= 0 || h <= 0) {
				w = left + first.getWidth();
				h = top + first.getHeight();
			}
			width = w;
			height = h;
			// The first frame sits at its offset on the logical screen; the rest stays transparent.
			int[] pixels = new int[w * h];
			int fw = Math.min(first.getWidth(), w - left);
			int fh = Math.min(first.getHeight(), h - top);
			if (fw > 0 && fh > 0) {
				first.getRGB(0, 0, fw, fh, pixels, top * w + left, w);
			}
			frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			frame.setPixels(pixels, 0, w, 0, 0, w, h);
		} catch (IOException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new IOException("cannot decode GIF " + filePath, e);
		} finally {
			reader.dispose();
			in.close();
		}
	}

	private static Node child(IIOMetadata metadata, String name) {
		if (metadata == null) {
			return null;
		}
		Node root = metadata.getAsTree(metadata.getNativeMetadataFormatName());
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (name.equals(node.getNodeName())) {
				return node;
			}
		}
		return null;
	}

	private static int intAttribute(Node node, String name) {
		NamedNodeMap attributes = node.getAttributes();
		Node value = attributes == null ? null : attributes.getNamedItem(name);
		return value == null ? 0 : Integer.parseInt(value.getNodeValue());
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
