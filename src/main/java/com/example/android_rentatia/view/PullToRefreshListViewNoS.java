package com.example.android_rentatia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same refreshing list; its callers import the listener type under this name.
 */
public class PullToRefreshListViewNoS extends PullToRefreshListView {

	public interface OnRefreshListener extends PullToRefreshListView.OnRefreshListener {
	}

	public PullToRefreshListViewNoS(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
