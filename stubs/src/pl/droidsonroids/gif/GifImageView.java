/*
 * Stand-in for pl.droidsonroids.gif.GifImageView of android-gif-drawable. The served library
 * decodes through Android-only native code that does not load on the JVM (Robolectric), so this
 * small replacement is used instead. An ImageView that shows a GifDrawable the app sets on it.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	/**
	 * Unlike the library view, a GIF named in the layout's src attribute is not decoded here.
	 */
	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
