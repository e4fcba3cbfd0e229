/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshGridView of the pull-to-refresh
 * library, which Maven Central does not serve. A GridView under the pull-down refresh indicator of
 * PullToRefreshBase. The grid takes the grid attributes of the XML tag (numColumns, stretchMode,
 * horizontalSpacing, verticalSpacing); the rest of the tag is the widget's own.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.Arrays;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context);
		int[] names = { android.R.attr.numColumns, android.R.attr.stretchMode, android.R.attr.horizontalSpacing,
				android.R.attr.verticalSpacing };
		Arrays.sort(names); // obtainStyledAttributes wants them in order
		TypedArray a = context.obtainStyledAttributes(attrs, names);
		int i = Arrays.binarySearch(names, android.R.attr.numColumns);
		if (a.hasValue(i)) {
			grid.setNumColumns(a.getInt(i, 1));
		}
		i = Arrays.binarySearch(names, android.R.attr.stretchMode);
		if (a.hasValue(i)) {
			grid.setStretchMode(a.getInt(i, GridView.STRETCH_COLUMN_WIDTH));
		}
		i = Arrays.binarySearch(names, android.R.attr.horizontalSpacing);
		if (a.hasValue(i)) {
			grid.setHorizontalSpacing(a.getDimensionPixelSize(i, 0));
		}
		i = Arrays.binarySearch(names, android.R.attr.verticalSpacing);
		if (a.hasValue(i)) {
			grid.setVerticalSpacing(a.getDimensionPixelSize(i, 0));
		}
		a.recycle();
		return grid;
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView grid = getRefreshableView();
		if (grid.getChildCount() == 0) {
			return true;
		}
		View first = grid.getChildAt(0);
		return grid.getFirstVisiblePosition() == 0 && first.getTop() >= grid.getPaddingTop();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
