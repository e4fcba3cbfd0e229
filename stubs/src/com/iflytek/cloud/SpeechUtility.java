/*
 * Stand-in for com.iflytek.cloud.SpeechUtility of the iFlytek speech SDK, which is not served.
 * There is no speech service to log in to.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String appId) {
		return new SpeechUtility();
	}
}
