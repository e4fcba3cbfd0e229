/*
 * Saves and loads a Weibo OAuth token as two entries, the token string and its expiry time, in the
 * private beckettkuso preferences file. Reading builds a new token object from those entries.
 */
package beckett.kuso.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token and its expiry time in the app's preferences file.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "beckettkuso";
	private static final String KEY_ACCESS_TOKEN = "weibo_access_token";
	private static final String KEY_EXPIRES_TIME = "weibo_expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// commit writes synchronously and returns once the file is saved, so a read right after
		// sees the token.
		pref.edit().putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime()).commit();
	}

	/**
	 * The stored token, or null when none was written.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Only the token key decides whether a token exists. A missing expiry reads as 0.
		if (!pref.contains(KEY_ACCESS_TOKEN)) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
