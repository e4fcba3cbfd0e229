/*
 * Stand-in for com.qq.e.ads.interstitial.InterstitialAD of the GDT ad SDK, which is not served.
 * No ad service is reachable from here: a load never gets an answer, so no ad is ever ready to
 * show. (The app asks again on every "no ad", so answering "no ad" would loop.)
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;

public class InterstitialAD {

	public InterstitialAD(Activity activity, String appId, String posId) {
	}

	public void setADListener(AbstractInterstitialADListener listener) {
	}

	/** Sends no request: there is no ad service to ask. */
	public void loadAD() {
	}

	/** No ad was received, so there is nothing to show. */
	public void showAsPopupWindow() {
	}

	/** Nothing is ever shown, so there is nothing to close. */
	public void closePopupWindow() {
	}
}
