/*
 * Static helpers used across the app's screens: starting activities, the browser, the market page
 * and a share chooser, plus unit conversion, screen width, email and network checks, date
 * comparison, random numbers and camera file naming. The only shared mutable state is the
 * activities list, which callers fill and destroyActivity empties, and the Random that both random
 * helpers draw from.
 */
package beckett.kuso.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import beckett.kuso.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class SystemUtils {

	/**
	 * 整蛊来电等界面登记在此，destroyActivity时一起关闭
	 */
	public static List<Activity> activities = new ArrayList<Activity>();

	private static final Random random = new Random();

	public static void destroyActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is cleared after the loop, so every entry is finished first and the list is
		// then left empty for the next set.
		activities.clear();
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void startBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * 打开应用市场的评分页
	 */
	public static void startEvaluation(Activity activity) {
		// Builds a market: scheme URI from the caller's own package name and hands it to an
		// ACTION_VIEW intent.
		startBrowser(activity, "market://details?id=" + activity.getPackageName());
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 3dp
		// at density 1.5 is 4.5 + 0.5 = 5.0, giving 5 instead of 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getDisplayWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static boolean isEmail(String email) {
		// Pattern.matches needs the whole string to match, and the domain needs at least one dot,
		// so "a@b" fails and "a.b+c@x-y.com" passes.
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo gives null, and this returns false instead
		// of throwing.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return checkNetworkConnection(context);
	}

	public static boolean isSameDayOfMillis(long ms1, long ms2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(ms1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(ms2);
		// Both Calendars use the default time zone, so two instants count as the same day by local
		// date, comparing year and day of year.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static int getRandom3to6() {
		// nextInt(4) gives 0 to 3, so the result runs from 3 to 6 inclusive.
		return 3 + random.nextInt(4);
	}

	public static int getRandom300to400() {
		// nextInt(101) gives 0 to 100, so the result runs from 300 to 400 inclusive.
		return 300 + random.nextInt(101);
	}

	/**
	 * 收藏数按顶数的三分之一显示
	 */
	public static long getCollectNum(long num) {
		// Integer division truncates, e.g. 10 gives 3 and 2 gives 0.
		return num / 3;
	}

	public static Drawable bitmapToDrawble(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	public static String getShareDes() {
		return " //来自GIF搞笑图";
	}

	public static String getSharePhotoMsg(Context context) {
		return context.getString(R.string.app_name) + "拍的照片";
	}

	public static void share(Activity activity, String title, String subject, String msg, String imagePath) {
		shareMsg(activity, title, subject, msg, imagePath);
	}

	public static void shareMsg(Activity activity, String title, String subject, String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Null, an empty path, a missing file or a directory all fall back to a plain-text share
		// without a stream.
		if (imagePath == null || "".equals(imagePath)) {
			intent.setType("text/plain");
		} else {
			File f = new File(imagePath);
			if (f.exists() && f.isFile()) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			} else {
				intent.setType("text/plain");
			}
		}
		// Subject and text are attached in every case, so an image share still carries the
		// message.
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, title));
	}

	public static String getCameraPath() {
		// Returns null when FileUtils.existSDCard reports false, so callers must handle a null
		// path.
		if (!FileUtils.existSDCard()) {
			return null;
		}
		return new FileUtils().getCameraPath();
	}

	public static String getCameraName() {
		// The name has one-second resolution, so two calls within the same second produce the same
		// file name.
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}
}
