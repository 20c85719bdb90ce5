package com.example.android_rentatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a refresh header as its first row, so item positions start at 1. Pulling down at
 * the top past a distance and releasing, or toRefreshing(), calls the OnRefreshListener; the
 * header shows until onRefreshComplete(). The owner passes its scroll events to onScroll.
 */
public class PullToRefreshListView extends ListView {

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private static final String[] TIPS = { "", "下拉刷新", "松开刷新", "正在刷新…" };

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;
	private TextView mTips;
	private int mState = DONE;
	private int mFirstItem;
	/** Where the pull started, or -1 when no pull is tracked. */
	private float mStartY = -1;
	private int mPullDistance;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		int padding = mPullDistance / 6;
		mTips = new TextView(context);
		mTips.setGravity(Gravity.CENTER);
		mTips.setPadding(padding, padding, padding, padding);
		mTips.setVisibility(View.GONE);
		// The wrapper takes no height while the text is gone.
		LinearLayout header = new LinearLayout(context);
		header.addView(mTips, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the refreshing header and calls the listener.
	 */
	public void toRefreshing() {
		setState(REFRESHING);
		setSelection(0);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstItem = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mListener != null && mState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = mFirstItem == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mStartY < 0 && mFirstItem == 0) {
					mStartY = ev.getY();
				}
				if (mStartY >= 0) {
					float dy = ev.getY() - mStartY;
					setState(dy > mPullDistance ? RELEASE : dy > 0 ? PULL : DONE);
				}
				break;
			case MotionEvent.ACTION_UP:
				mStartY = -1;
				if (mState == RELEASE) {
					toRefreshing();
				} else {
					setState(DONE);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				setState(DONE);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		mTips.setText(TIPS[state]);
		mTips.setVisibility(state == DONE ? View.GONE : View.VISIBLE);
	}
}
