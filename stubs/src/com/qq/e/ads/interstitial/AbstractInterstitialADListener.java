/*
 * Stand-in for com.qq.e.ads.interstitial.AbstractInterstitialADListener of the GDT ad SDK, which is
 * not served. Only the callbacks the app implements.
 */
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {

	public abstract void onADReceive();

	public abstract void onNoAD(int errorCode);

	public abstract void onADClosed();
}
