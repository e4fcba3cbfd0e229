/*
 * Screen that collects a name, card number, hotel, check-in and check-out dates, and a count, then
 * posts them to the server address from HttpUrlConfig.getKfSettings(). When that request
 * completes, it opens a fixed web page in the browser and sets toKf. When the user returns,
 * onResume sees the flag and starts LoadingActivity once. A title-bar button opens a bottom share
 * sheet whose two options send the same title and link through WeixinManager.
 */
package beckett.kuso.kf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import beckett.kuso.BaseActivity;
import beckett.kuso.LoadingActivity;
import beckett.kuso.R;
import beckett.kuso.net.AsyncKusoRunner;
import beckett.kuso.net.HttpParameters;
import beckett.kuso.net.HttpUrlConfig;
import beckett.kuso.net.RequestListener;
import beckett.kuso.share.WeixinManager;
import beckett.kuso.system.SystemUtils;
import beckett.kuso.system.ToastManager;

import java.util.Calendar;

public class KfActivity extends BaseActivity {
    private EditText et_name;
    private EditText et_cardNo;
    private EditText et_hotel;
    private EditText et_checkIn;
    private EditText et_checkOut;
    private EditText et_nums;
    /**
     * Kept between calls so that showShareDialog can close an open sheet instead of stacking a
     * second one.
     */
    private Dialog shareDialog;
    private WebView wv_setttings;
    /**
     * Set only in onComplete and cleared in onResume, so the LoadingActivity jump happens once per
     * successful request.
     */
    private boolean toKf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kf);
        initView();
    }

    private void initView() {
        backClick(this);
        setTitle("查开房");
        bindRightButton("分享此功能", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showShareDialog(KfActivity.this);
            }
        });
        et_name = (EditText) findViewById(R.id.et_name);
        et_cardNo = (EditText) findViewById(R.id.et_cardno);
        et_hotel = (EditText) findViewById(R.id.et_hotel);
        et_checkIn = (EditText) findViewById(R.id.et_checkIn);
        et_checkOut = (EditText) findViewById(R.id.et_checkOut);
        et_nums = (EditText) findViewById(R.id.et_nums);

        // The date fields are filled only through a picker that opens on today's date.
        et_checkIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Calendar c = null;
                c = Calendar.getInstance();
                new DatePickerDialog(KfActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so month index 2 is written as 3.
                        // There is no zero padding, so single-digit months and days appear as one
                        // digit.
                        et_checkIn.setText(year + "-" + (monthOfYear + 1)
                                + "-" + dayOfMonth);

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        et_checkOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Calendar c = null;
                c = Calendar.getInstance();
                new DatePickerDialog(KfActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        et_checkOut.setText(year + "-" + (monthOfYear + 1)
                                + "-" + dayOfMonth);

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Each tap sends a new request. Nothing here blocks repeat taps.
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                start();
            }
        });
        findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SystemUtils.startActivity(KfActivity.this,
                        KfHelpActivity.class, null);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // returning from the browser opened after a successful request
        if (toKf) {
            SystemUtils.startActivity(this, LoadingActivity.class, null);
            toKf = false;
        }
    }

    /**
     * Every field is trimmed but not checked, so blank inputs are sent as empty strings.
     */
    private void start() {
        String name = et_name.getText().toString().trim();
        String cardNo = et_cardNo.getText().toString().trim();
        String hotel = et_hotel.getText().toString().trim();
        String checkIn = et_checkIn.getText().toString().trim();
        String checkOut = et_checkOut.getText().toString().trim();
        String nums = et_nums.getText().toString().trim();
        HttpParameters params = new HttpParameters();
        params.put("name", name);
        params.put("cardno", cardNo);
        params.put("hotel", hotel);
        params.put("checkIn", checkIn);
        params.put("checkOut", checkOut);
        params.put("nums", nums);
        // The null argument and the dialog behaviour belong to AsyncKusoRunner, whose contract
        // governs how these callbacks arrive.
        AsyncKusoRunner.requestAsyncWithDialog(HttpUrlConfig.getKfSettings(),
                null, params, this, new RequestListener() {

                    @Override
                    public void onError(Exception e) {
                        ToastManager.showShortToast(KfActivity.this, "设置失败，请重试");
                    }

                    // The response body is never parsed, so any completed request counts as
                    // success, whatever code the server returns.
                    @Override
                    public void onComplete(String response) {
                        ToastManager.showShortToast(KfActivity.this, "设置成功");
                        SystemUtils
                                .startBrowser(
                                        KfActivity.this,
                                        "http://203.0.113.10:8080/KusoServlet/kf_query.jsp");
                        // The flag is set after the browser starts. onResume checks it only when
                        // this screen comes back to the front.
                        toKf = true;
                    }

                });
    }

    /**
     * Works as a toggle: if the sheet is showing, this call only dismisses it. Otherwise it
     * inflates and shows a new dialog, replacing the stored reference.
     */
    public void showShareDialog(final Activity activity) {
        final WeixinManager weixinManager = new WeixinManager(activity);
        BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.icon);
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        } else {
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.dialog_share, null);
            shareDialog = new Dialog(activity, R.style.dialog);
            shareDialog.setContentView(view);
            shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    shareDialog.dismiss();
                }
            });
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            // Both share options send the same title and link and then close the sheet. They
            // differ only in which WeixinManager method they call.
            view.findViewById(R.id.tv_wx).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            weixinManager
                                    .sendToWx(
                                            "查查你的他（她）去开房没？",
                                            "http://203.0.113.10:8080/KusoServlet/kf_setting.jsp");
                            shareDialog.dismiss();
                        }
                    });

            view.findViewById(R.id.tv_pyq).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            weixinManager
                                    .sendToWxPYQ(
                                            "查查你的他（她）去开房没？",
                                            "http://203.0.113.10:8080/KusoServlet/kf_setting.jsp");
                            shareDialog.dismiss();
                        }
                    });

            // These settings anchor the sheet to the bottom with full width and content height,
            // and set the sheet's open and close animation.
            Window window = shareDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_animition);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.show();
            tv_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });
            // This replaces the cancel listener set above, because a dialog keeps only one.
            // Cancelling now relies on the dialog's own dismissal.
            shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {

                }
            });
        }
    }

}
