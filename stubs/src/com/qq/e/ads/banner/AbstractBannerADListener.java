/*
 * Stand-in for com.qq.e.ads.banner.AbstractBannerADListener of the GDT ad SDK, which is not served.
 * Only the callbacks the app implements.
 */
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

	public abstract void onNoAD(int errorCode);

	public abstract void onADReceiv();
}
