/*
 * Stand-in for com.qq.e.ads.banner.BannerView of the GDT ad SDK, which is not served.
 * An empty view: no ad service is reachable from here, so every loadAD reports "no ad".
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

	/** Error code handed to onNoAD: no ad to fill the slot. */
	private static final int NO_FILL = 501;

	private AbstractBannerADListener listener;
	private boolean destroyed;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	/** No ad is ever shown, so there is nothing to refresh. */
	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		if (!destroyed && listener != null) {
			listener.onNoAD(NO_FILL);
		}
	}

	public void destroy() {
		destroyed = true;
		listener = null;
		removeAllViews();
	}
}
