/*
 * Stand-in for com.sina.weibo.sdk.auth.Oauth2AccessToken of the Weibo SDK, which is not served.
 * A token, the user id it belongs to and the time it expires (milliseconds since the epoch).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_EXPIRES_IN = "expires_in";
	public static final String KEY_UID = "uid";

	private String token = "";
	private String uid = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/** Reads the sign-in answer: access_token, expires_in (seconds from now) and uid. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (values != null) {
			accessToken.setToken(values.getString(KEY_ACCESS_TOKEN));
			accessToken.setUid(values.getString(KEY_UID));
			String expiresIn = values.getString(KEY_EXPIRES_IN);
			if (!TextUtils.isEmpty(expiresIn)) {
				try {
					long seconds = Long.parseLong(expiresIn.trim());
					if (seconds > 0) {
						accessToken.setExpiresTime(System.currentTimeMillis() + seconds * 1000);
					}
				} catch (NumberFormatException e) {
					// no expiry: the token is not valid
				}
			}
		}
		return accessToken;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid == null ? "" : uid;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
