/*
 * Hosts a WebView with JavaScript enabled, as a centred square sized to the shorter screen side.
 * Once a link is followed, the view grows to the full screen height and loads the link itself.
 * Links ending in .apk are also sent out as a VIEW intent so another app can handle the package.
 */
package beckett.kuso.admanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.List;

public class WapView extends LinearLayout {
	private WebView webView;
	private int width, hight;

	@SuppressLint("NewApi")
	public WapView(final Activity context, String url) {
		super(context);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		width = Util.getMetric(context).widthPixels;
		hight = Util.getMetric(context).heightPixels;
		LinearLayout.LayoutParams layoutParams;
		
		// Example: on a 1080×1920 portrait screen the square is 1080×1080. In landscape the height
		// sets the size instead.
		if (hight > width) {
			layoutParams = new LinearLayout.LayoutParams(width, width);
		} else {
			layoutParams = new LinearLayout.LayoutParams(hight, hight);
		}
		layoutParams.gravity = Gravity.CENTER;
		final LinearLayout.LayoutParams params = layoutParams;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// params is the same object the WebView was added with, so changing its height and
				// calling updateViewLayout resizes the existing view.
				params.height = Util.getMetric(context).heightPixels;
				updateViewLayout(webView, params);
				view.loadUrl(url);
				if (url.endsWith(".apk")) {
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					List<ResolveInfo> activitys = context.getPackageManager()
								.queryIntentActivities(intent,
										PackageManager.MATCH_DEFAULT_ONLY);
					// With a match, the first resolved activity becomes an explicit target. With
					// none, the implicit intent is still tried, and a missing handler is ignored.
					if (activitys.size() > 0) {
						final ActivityInfo ai = activitys.get(0).activityInfo;
						intent.setClassName(ai.packageName, ai.name);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// no app here opens a package file
						}
					}
					return false;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		addView(webView, layoutParams);
		// Software rendering is set only where the layer API exists, from API 11 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.loadUrl(url);
	}

	public void webDestroy() {
		webView.destroy();
	}
}
