package beckett.kuso.box;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import beckett.kuso.BaseActivity;
import beckett.kuso.R;
import beckett.kuso.system.ToastManager;

/**
 * 游戏详情
 */
@SuppressLint("NewApi")
public class BoxDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 加载进度条
	 */
	private ProgressBar loadingView;

	/**
	 * web内容显示界面
	 */
	private WebView webView;

	/**
	 * web连接
	 */
	private String webUrl;
	/**
	 * 下载管理器
	 */
	private DownloadManager downloadManager;

	/**
	 * 网络错误显示界面
	 */
	private RelativeLayout netErrorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_detail);
		setTitle(getString(R.string.box));
		// The "url" extra is loaded as-is by initData, so the caller must pass it.
		webUrl = getIntent().getStringExtra("url");
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		initView();
		initData();
		backClick(this);
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.game_webview);
		loadingView = (ProgressBar) findViewById(R.id.game_loading_progressbar);
		netErrorLayout = (RelativeLayout) findViewById(R.id.game_net_error_layout);
		netErrorLayout.setOnClickListener(this);
	}

	/**
	 * This also runs on every tap of the error layout. It hides the page and shows the spinner,
	 * then reloads. The page stays hidden until MyWebChromeClient reports 100, or gives way to
	 * the error layout when the load fails.
	 */
	private void initData() {
		netErrorLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		// Before 4.2 every public method of a bridge object, getClass included, is open to the page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new Object() {
				public void clickOnAndroid() {

				}
			}, "demo");
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The page did not load: the retry layout takes its place.
				netErrorLayout.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
			}
		});

		webView.setWebChromeClient(new MyWebChromeClient());
		// Downloads are not saved here. They go to whatever app handles ACTION_VIEW for that URL.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// 交给系统打开下载链接
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		webView.loadUrl(webUrl);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Tapping the error layout retries by running the whole setup again.
		case R.id.game_net_error_layout:
			initData();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void downLoad(String url, long contentLength) {
		ToastManager.showShortToast(this, "开始下载");
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// The file name is the current time in milliseconds plus ".apk", so two downloads get
		// separate files unless they start in the same millisecond.
		String fileName = System.currentTimeMillis() + ".apk";
		String s = Environment.getExternalStorageDirectory() + "/download/"
				+ fileName;
		request.setDestinationInExternalPublicDir("/download/", fileName);

		downloadManager.enqueue(request);

	}

	/**
	 * 网页加载完成后显示网页并隐藏进度条
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only exactly 100 reveals the page, so any lower value keeps the spinner showing; a
			// failed load keeps the error layout instead.
			if (newProgress == 100 && netErrorLayout.getVisibility() != View.VISIBLE) {
				webView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			}

			super.onProgressChanged(view, newProgress);
		}
	}
}
