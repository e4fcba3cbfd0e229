/*
 * Inflates list_foot_view into this layout and keeps one status value that drives both the spinner
 * and the message. getStatus hands back the last value set.
 */
package beckett.kuso.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import beckett.kuso.R;

/**
 * The last cell of the image grid, drawn from layout list_foot_view. Its status says what it
 * shows: 0 no more data, 1 shown (more can be loaded), 2 loading more, 3 loading failed.
 */
public class FooterView extends LinearLayout {

	public static final int STATUS_NO_MORE = 0;
	public static final int STATUS_SHOWN = 1;
	public static final int STATUS_LOADING = 2;
	public static final int STATUS_FAILED = 3;

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Starts as STATUS_SHOWN. The constructor also calls setStatus so the views match it.
	 */
	private int status = STATUS_SHOWN;

	public FooterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.list_foot_view, this);
		progressBar = (ProgressBar) findViewById(R.id.list_foot_progress);
		textView = (TextView) findViewById(R.id.list_foot_text);
		setStatus(STATUS_SHOWN);
	}

	public void setStatus(int status) {
		this.status = status;
		switch (status) {
		case STATUS_NO_MORE:
			// Only the loading state shows the spinner.
			progressBar.setVisibility(View.GONE);
			textView.setText("没有更多数据了");
			break;
		case STATUS_LOADING:
			progressBar.setVisibility(View.VISIBLE);
			textView.setText("正在加载...");
			break;
		case STATUS_FAILED:
			progressBar.setVisibility(View.GONE);
			textView.setText("加载失败，滑动到底部重试");
			break;
		// Any other value, STATUS_SHOWN included, shows the load-more text, and the raw value is
		// still stored.
		default:
			progressBar.setVisibility(View.GONE);
			textView.setText("加载更多");
			break;
		}
	}

	public int getStatus() {
		return status;
	}
}
