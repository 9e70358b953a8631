/*
 * Pull-to-refresh list that hides its header with a negative top padding equal to the header's
 * height, and reveals it as the finger drags down from the top. Four states drive the header. DONE
 * hides it. PULL and RELEASE only change the title while the padding follows the drag. REFRESHING
 * shows the header fully, with progress and cancel. A touch is tracked only from a point where the
 * first row is visible, and every event still goes on to ListView for normal scrolling.
 */
package com.welnotra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnotra.ui.R;

/**
 * A list with one header row (position 0) that refreshes it: pull it down past its height and let
 * go, or call onManualRefresh; the listener's onRefresh then loads, and onRefreshComplete closes
 * the header. While refreshing, the header's cancel button calls the OnCancelListener.
 */
public class MoMoRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnCancelListener {
		void onCancel();
	}

	/**
	 * PULL means the drag has not yet reached the full header height; RELEASE means it has, so
	 * letting go starts a refresh.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private View mHeader;
	private TextView mTitle;
	private ProgressBar mLoading;
	private View mCancel;
	private int mHeaderHeight;
	private int mState = DONE;
	/**
	 * -1 means no drag is being tracked.
	 */
	private float mStartY = -1;
	private OnRefreshListener mRefreshListener;
	private OnCancelListener mCancelListener;

	public MoMoRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public MoMoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MoMoRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeader = LayoutInflater.from(context).inflate(R.layout.include_pull_to_refreshing_header, this, false);
		mTitle = (TextView) mHeader.findViewById(R.id.refreshing_header_htv_title);
		mLoading = (ProgressBar) mHeader.findViewById(R.id.refreshing_header_iv_loading);
		mCancel = mHeader.findViewById(R.id.refreshing_header_iv_cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onCancel();
				}
			}
		});
		// Measured with unspecified specs because the header is not laid out yet; the stored
		// height is at least 1.
		mHeader.measure(0, 0);
		mHeaderHeight = Math.max(mHeader.getMeasuredHeight(), 1);
		// Not selectable, and added before any adapter, so it is always position 0.
		addHeaderView(mHeader, null, false);
		setState(DONE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnCancelListener(OnCancelListener listener) {
		mCancelListener = listener;
	}

	/** Shows the refreshing header at the top and starts a refresh, as a pull would. */
	@Deprecated
	public void onManualRefresh() {
		setSelection(0);
		setState(REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only if it starts with the top row showing; otherwise the first move
			// that reaches the top starts tracking.
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = ev.getY();
			}
			// During a refresh, moves leave the header alone.
			if (mStartY >= 0 && mState != REFRESHING) {
				// Half the finger travel: with a 120 px header, a 300 px drag gives 150, so
				// padding 30 and RELEASE; a 100 px drag gives 50, so padding -70 and PULL.
				int pulled = (int) ((ev.getY() - mStartY) / 2);
				if (pulled > 0) {
					mHeader.setPadding(0, pulled - mHeaderHeight, 0, 0);
					setState(pulled >= mHeaderHeight ? RELEASE : PULL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			// Letting go past the threshold starts a refresh; letting go short of it hides the
			// header again.
			if (mState == RELEASE) {
				setState(REFRESHING);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState == PULL) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		mLoading.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mCancel.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == REFRESHING) {
			mHeader.setPadding(0, 0, 0, 0);
			mTitle.setText("正在刷新...");
		} else if (state == RELEASE) {
			mTitle.setText("松开刷新");
		} else if (state == PULL) {
			mTitle.setText("下拉刷新");
		} else {
			// A top padding of minus the height moves the header just out of view.
			mHeader.setPadding(0, -mHeaderHeight, 0, 0);
			mTitle.setText("下拉刷新");
		}
	}
}
