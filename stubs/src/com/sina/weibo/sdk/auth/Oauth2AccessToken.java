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
	static final String KEY_UID = "uid";

	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/** Reads the sign-in answer: access_token and expires_in (seconds from now). */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (values != null) {
			accessToken.setToken(values.getString(KEY_ACCESS_TOKEN));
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

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
