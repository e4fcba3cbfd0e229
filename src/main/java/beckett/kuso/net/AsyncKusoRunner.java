/*
 * Runs an HTTP request through HttpManager.openUrl on an AsyncTask and reports the response text
 * or the exception to a RequestListener on the UI thread. It can optionally show a loading dialog
 * for the length of the request. doInBackground wraps either outcome in AsyncTaskResult so that
 * onPostExecute can choose between onError and onComplete.
 */
package beckett.kuso.net;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import beckett.kuso.R;

@SuppressLint("NewApi")
public class AsyncKusoRunner {

	public static final String HTTP_METHOD_GET = "GET";
	public static final String HTTP_METHOD_POST = "POST";

	/**
	 * Starts the request without a dialog. doInBackground ignores the value passed to execute.
	 */
	public static void requestAsync(String url, String httpMethod,
			RequestListener listener, HttpParameters parameters) {
		RequestRunner requestRunner = new RequestRunner(url, httpMethod,
				parameters, listener, false, null);
		requestRunner.execute(1);
	}

	/**
	 * The context must be able to host a Dialog, because the dialog is inflated and shown as soon
	 * as the runner is constructed.
	 */
	public static void requestAsyncWithDialog(String url, String httpMethod,
			HttpParameters parameters, Context c, RequestListener listener) {
		RequestRunner requestRunner = new RequestRunner(url, httpMethod,
				parameters, listener, true, c);
		requestRunner.execute(1);
	}

	/**
	 * Exactly one of result and error is set, depending on which constructor was used.
	 */
	private static class AsyncTaskResult {

		private Object result;
		private Exception error;

		public Object getResult() {
			return result;
		}

		public Exception getError() {
			return error;
		}

		public AsyncTaskResult(Object result) {
			this.result = result;
		}

		public AsyncTaskResult(Exception error) {
			this.error = error;
		}
	}

	private static class RequestRunner extends
			AsyncTask<Object, Void, AsyncTaskResult> {

		private final String mUrl;
		private final String mHttpMethod;
		private final RequestListener mListener;
		private final boolean dialog;

		private Dialog loadingDialog;
		private HttpParameters parameters;
		private Context context;

		public RequestRunner(String url, String httpMethod,
				HttpParameters parameters, RequestListener listener,
				boolean d, Context c) {
			mUrl = url;
			mHttpMethod = httpMethod;
			mListener = listener;
			this.parameters = parameters;
			this.dialog = d;
			this.context = c;
			// The dialog is shown here, so onPreExecute finds it already showing and does not show
			// it again.
			if (dialog) {
				createProgressDialog();
			}
		}

		@Override
		protected void onPreExecute() {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}

		@Override
		protected AsyncTaskResult doInBackground(Object... arg0) {

			try {
				String result = HttpManager.openUrl(mUrl, parameters);
				return new AsyncTaskResult(result);
			} catch (Exception e) {
				e.printStackTrace();
				return new AsyncTaskResult(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult result) {

			// A thrown exception goes to onError. Otherwise the result is cast to String, which is
			// what doInBackground stores.
			Exception exception = result.getError();
			if (exception != null) {
				mListener.onError(result.getError());
			} else {
				mListener.onComplete((String) (result.getResult()));
			}
			// The dialog is dismissed after the listener runs, so it stays visible during
			// onComplete or onError.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		private void createProgressDialog() {
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_loading_activity, null);
			loadingDialog = new Dialog(context, R.style.dialog);
			loadingDialog.setContentView(view);
			loadingDialog.setCanceledOnTouchOutside(true);
			Window window = loadingDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			loadingDialog.show();
		}
	}
}
