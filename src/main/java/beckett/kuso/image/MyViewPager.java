/*
 * Adds nothing to ViewPager. The two-argument constructor is the one layout inflation calls, so
 * the class can be named in XML.
 */
package beckett.kuso.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of ImagePagerActivity's layout.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
