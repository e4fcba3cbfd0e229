/*
 * Stand-in for com.baidu.mobads.SplashAd of the Baidu ad SDK, which is not served.
 * No ad service is reachable from here, so the splash ad reports at once that no ad came.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.ViewGroup;

public class SplashAd {

	public SplashAd(Context context, ViewGroup adsParent, SplashAdListener listener, String adPlaceId, boolean canClick) {
		listener.onAdFailed("no ad for place " + adPlaceId + ": no ad service is reachable");
	}
}
