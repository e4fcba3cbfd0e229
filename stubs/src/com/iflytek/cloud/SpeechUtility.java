/*
 * Stand-in for com.iflytek.cloud.SpeechUtility of the iFlytek speech SDK, which is not served.
 * There is no speech service to log in to; it only keeps the app id it is given.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private final String appId;

	private SpeechUtility(String appId) {
		this.appId = appId;
	}

	public static SpeechUtility createUtility(Context context, String appId) {
		return new SpeechUtility(appId);
	}
}
