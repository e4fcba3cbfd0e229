/*
 * Starts the app by creating the one database helper that every screen reaches through the static
 * dataHelper. On the first run only, it seeds the mirror rows and stores a flag saying this was
 * done. It also builds a bottom share sheet that any activity can open to send the app to a WeChat
 * chat or to Moments.
 */
package beckett.kuso;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import beckett.kuso.database.PreferencesManager;
import beckett.kuso.database.SqlDataHelper;
import beckett.kuso.share.WeixinManager;

/**
 * The application: opens the database once for all screens and seeds the mirror rows on the
 * first run.
 */
public class ApplicationInit extends Application {

	/**
	 * Set in onCreate, which runs before any activity starts, so screens can read it without a
	 * null check. It lives as long as the process.
	 */
	public static SqlDataHelper dataHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		dataHelper = new SqlDataHelper(this);
		PreferencesManager preferencesManager = new PreferencesManager(this);
		// The five mirror rows (ids 1 to 5) are inserted once; initEmptyMirrorSpeech appends on
		// every call, so the flag keeps it to the first run.
		if (!preferencesManager.getDataInit()) {
			dataHelper.initEmptyMirrorSpeech();
			preferencesManager.saveDataInit(true);
		}
	}

	/**
	 * Shares the app to a WeChat chat or to Moments from the bottom dialog dialog_share, with the
	 * app icon as the thumbnail.
	 */
	public static void showMenu(final Activity activity) {
		final WeixinManager weixinManager = new WeixinManager(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share,
				null);
		final Dialog shareDialog = new Dialog(activity, R.style.dialog);
		shareDialog.setContentView(view);
		View.OnClickListener share = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.tv_wx) {
					// The icon is decoded again on each tap and handed straight to the manager.
					// Either share button then closes the dialog.
					weixinManager.sendToWx(BitmapFactory.decodeResource(
							activity.getResources(), R.drawable.icon));
				} else {
					weixinManager.sendToWxPYQ(BitmapFactory.decodeResource(
							activity.getResources(), R.drawable.icon));
				}
				shareDialog.dismiss();
			}
		};
		view.findViewById(R.id.tv_wx).setOnClickListener(share);
		view.findViewById(R.id.tv_pyq).setOnClickListener(share);
		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
					}
				});

		// The window is set up after setContentView. The sheet sits at the bottom, slides with
		// dialog_animition, and its width and height are set on the window's own params before
		// show().
		Window window = shareDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_animition);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Tapping outside the sheet closes it without sharing.
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.show();
	}
}
