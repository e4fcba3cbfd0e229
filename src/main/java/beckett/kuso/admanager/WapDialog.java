/*
 * Shows a URL in a WapView inside a dialog with no title and a transparent background, displayed
 * as soon as the object is built. Both a back press and any dismissal call webDestroy on the
 * WebView.
 */
package beckett.kuso.admanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;

public class WapDialog {

	private Context mCtx;
	private Dialog dialog;
	WapView view;

	public WapDialog(Activity ctx, String url) {
		// Set before showView runs, because the Dialog is built from mCtx.
		mCtx = ctx;
		showView(ctx,url);
		
	}

	public void showView(Activity ctx, String url) {
		view = new WapView(ctx, url);
			dialog = new Dialog(mCtx);
			dialog.setOnKeyListener(new DialogOnKeyListener());
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					view.webDestroy();
				}
			});
			// Must come before setContentView, since window features cannot be requested after the
			// content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
	}

	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the first back event acts, not key repeats. Returning false leaves the event
			// unconsumed, so the dialog's own handling still runs.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				view.webDestroy();
				dialog.dismiss();
			}
			return false;
		}

	}

}
