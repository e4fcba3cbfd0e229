/*
 * Reads the display size and phone facts as plain strings: subscriber id, device id and network
 * kind. Each phone read catches any failure and falls back to an empty string or "none", so
 * callers always get a string and never an exception.
 */
package beckett.kuso.admanager;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Screen size and the phone facts that the ad request carries.
 */
public class Util {

	/**
	 * 屏幕的宽高（像素）
	 */
	public static DisplayMetrics getMetric(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills a fresh object from the activity's default display, so each call gives the current
		// values.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * The subscriber id of the SIM, or "" when there is none or the app may not read it.
	 */
	public static String getIMSI(Context context) {
		// Starts as null so that a failed read and a missing SIM both end as "".
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			// no READ_PHONE_STATE, or no telephony
		}
		return imsi == null ? "" : imsi;
	}

	/**
	 * The device id, or "" when there is none or the app may not read it.
	 */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			// no READ_PHONE_STATE, or no telephony
		}
		return imei == null ? "" : imei;
	}

	/**
	 * "wifi", the mobile network's subtype name (e.g. "LTE"), another connection's type name, or
	 * "none" when there is no connection.
	 */
	public static String getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "none";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			// Example: a connected mobile network with subtype "LTE" gives "LTE". With an empty
			// subtype it falls back to the type name, such as "MOBILE".
			if (info.getType() == ConnectivityManager.TYPE_MOBILE
					&& info.getSubtypeName() != null
					&& info.getSubtypeName().length() > 0) {
				return info.getSubtypeName();
			}
			return info.getTypeName();
		} catch (Exception e) {
			// no ACCESS_NETWORK_STATE
			return "none";
		}
	}
}
