/*
 * Stand-in for com.sina.weibo.sdk.auth.WeiboAuth of the Weibo SDK, which is not served.
 * There is no sign-in page or Weibo account here: authorizing grants a new token at once and hands
 * it to the listener as the sign-in service would (access_token, expires_in in seconds).
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.security.SecureRandom;

public class WeiboAuth {

	/** How long a granted token stays valid, in seconds (30 days). */
	private static final long EXPIRES_IN = 30L * 24 * 60 * 60;

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The context, app key, redirect URL and scope are all ignored here, while the Weibo SDK uses
	 * them to build its sign-in request.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(WeiboAuthListener listener) {
		byte[] token = new byte[16];
		RANDOM.nextBytes(token);
		StringBuilder hex = new StringBuilder();
		for (byte b : token) {
			hex.append(String.format("%02x", b & 0xff));
		}
		Bundle values = new Bundle();
		values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, hex.toString());
		values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}
}
