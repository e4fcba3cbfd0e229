/*
 * Stand-in for com.baidu.mobads.SplashAdListener of the Baidu ad SDK, which is not served.
 * Only the callbacks the app implements.
 */
package com.baidu.mobads;

public interface SplashAdListener {

	void onAdPresent();

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdClick();
}
