/*
 * Stand-in for com.sina.weibo.sdk.auth.Oauth2AccessToken of the Weibo SDK, which is not served.
 * A token and the time it expires (milliseconds since the epoch).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	static final String KEY_ACCESS_TOKEN = "access_token";
	static final String KEY_EXPIRES_IN = "expires_in";

	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/** Reads the sign-in answer: access_token and expires_in (seconds from now). */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(values.getString(KEY_ACCESS_TOKEN));
		accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(values.getString(KEY_EXPIRES_IN)) * 1000);
		return accessToken;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
