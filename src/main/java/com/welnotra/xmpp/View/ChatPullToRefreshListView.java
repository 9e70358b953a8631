/*
 * Adds a pull-down refresh header to a ListView: the header is measured once, hidden with a
 * negative top padding equal to its height, and revealed by dragging down while the first row is
 * at the top. onTouchEvent moves a state machine from DONE to PULL_To_REFRESH to
 * RELEASE_To_REFRESH and, on release, to REFRESHING, which calls the OnRefreshListener; the owner
 * must then call onRefreshComplete to animate the header shut. onScroll records the first visible
 * index and offset that the drag check and restorePosition read, and forwards scroll callbacks to
 * the caller's listener.
 */
package com.welnotra.xmpp.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welnotra.ui.R;
import com.welnotra.xmpp.tool.DebugLog;

/**
 * 自定义ListView，该listview可以拉动到下拉刷新并提供回调接口。 该listview可以在各个listview中使用。
 * 
 */
public class ChatPullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	public static final int TIME_DEFALUTL_COMPLETED = 1000;
	/** 实际的padding的距离与界面上偏移距离的比例 */
	private static final int RATIO = 3;
	/** 下拉刷新回调接口 */
	private OnRefreshListener refreshListener;

	/**
	 * Inflated header holding the progress bar; its top padding alone controls how much of it
	 * shows.
	 */
	private View headView;
	private ProgressBar progressBar;

	/** 头部视图的高度 */
	private int headContentHeight;
	private int headContentWidth;

	/**
	 * Header states; state starts at DONE in init and is changed only by onTouchEvent, fakeRefresh
	 * and onRefreshComplete.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	/** 当前刷新的状态 */
	private int state;

	/**
	 * True once a drag origin is held in startY; cleared on up or cancel.
	 */
	private boolean isRecored;
	private boolean isRefreshable;
	// startY记录点击屏幕的y坐标
	private int startY;
	/**
	 * First visible position from the last onScroll; 0 means the header row is showing, the only
	 * case in which a drag may begin.
	 */
	private int firstItemIndex;
	int mSlipX = 0;
	int mSlipY = 0;
	Boolean ischating = false;
	private LayoutInflater inflater;
	/**
	 * Eases the close animation so the header moves fast at first and slows near the end.
	 */
	private Interpolator closeInterpolator;
	private long closeStartTime;
	private int timeLength;
	private int firstTop;
	/**
	 * Caller's scroll listener; the list stays registered as the real listener and forwards to
	 * this one.
	 */
	private OnScrollListener mOnScrollListener;

	public ChatPullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public ChatPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatPullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Measures the header before any layout pass so its height is known, hides it, and registers
	 * this view as its own scroll listener through super so the overridden setter cannot replace
	 * it. Pull handling stays off until a refresh listener is set.
	 */
	private void init(Context context) {
		closeInterpolator = new DecelerateInterpolator(2f);
		closeStartTime = System.currentTimeMillis();
		timeLength = 200;
		setCacheColorHint(context.getResources().getColor(R.color.alphe));
		inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.chat_list_head_view,
				null);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progress);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight()
				+ headView.getPaddingBottom() + headView.getPaddingTop();
		headContentWidth = headView.getMeasuredWidth();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		// Added with no data and not selectable, so it occupies position 0 in the list.
		addHeaderView(headView, null, false);

		super.setOnScrollListener(this);
		state = DONE;
		isRefreshable = false;
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
		View firstView = getChildAt(0);
		firstTop = firstView != null ? firstView.getTop() : 0;

		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(absListView, firstVisiableItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(absListView, scrollState);
		}
	}

	/**
	 * Runs the pull state machine only while a refresh listener is set, then always passes the
	 * event to ListView so normal scrolling keeps working.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (isRefreshable) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// 第一次记录手指按下到屏幕的坐标
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
					DebugLog.logv("Record down postion when pull down");
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// While refreshing or loading, lifting the finger changes nothing; a short pull
				// closes the header and a full pull starts a refresh with fake set to false.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						animCloseHeader(true);
						DebugLog.logv("Pull to refresh to done state");
					}

					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh(false);
						DebugLog.logv("From release to done state");
					}
				}

				isRecored = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A drag that began lower in the list starts tracking here once the header row
				// scrolls into view, taking the current point as its origin.
				if (!isRecored && firstItemIndex == 0) {
					DebugLog.logv("Record postion when move");
					isRecored = true;
					startY = tempY;
				}
				// The checks below run one after another, so a single move can change state and
				// then set the padding for the new state.
				if (state != REFRESHING && isRecored && state != LOADING) {
					if (state == RELEASE_To_REFRESH) {
						setSelection(0);
						// With headContentHeight 60, a 90 px drag gives 90 / 3 = 30, below 60, so
						// the state falls back to PULL_To_REFRESH; integer division drops any
						// remainder.
						if (((tempY - startY) / RATIO < headContentHeight)
								&& (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
							DebugLog.logv("From release update to pull down refresh");
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
							DebugLog.logv("From release update to done state");
						}
					}
					if (state == PULL_To_REFRESH) {
						setSelection(0);
						// With headContentHeight 60, a 180 px drag gives 180 / 3 = 60, enough to
						// arm release-to-refresh.
						if ((tempY - startY) / RATIO >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							changeHeaderViewByState();
							DebugLog.logv("From done or pull refresh to release refresh");
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
							DebugLog.logv("From done or pull refresh to done state");
						}
					}

					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}

					if (state == PULL_To_REFRESH) {
						// The header shows a third of the drag: with height 60 a 90 px drag sets
						// padding -60 + 30 = -30, half the header.
						headView.setPadding(0, -1 * headContentHeight
								+ (tempY - startY) / RATIO, 0, 0);

					}

					if (state == RELEASE_To_REFRESH) {
						headView.setPadding(0, (tempY - startY) / RATIO
								- headContentHeight, 0, 0);
					}
				}
				break;
			}
		}

		return super.onTouchEvent(event);
	}

	public void setChating(boolean ischat) {
		ischating = ischat;
	}

	/**
	 * PULL_To_REFRESH leaves padding untouched because onTouchEvent sets it from the drag distance
	 * right after.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.invalidate();

			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			break;

		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.invalidate();
			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * A null listener turns off both pull handling and fakeRefresh.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = refreshListener != null;
	}

	public void fakeRefresh() {
		if (isRefreshable) {
			headView.setPadding(0, 0, 0, 0);
			state = REFRESHING;
			changeHeaderViewByState();
			onRefresh(true);
			DebugLog.logv("From release to done state");
		}
	}

	/**
	 * Must be called after each refresh; until then state stays REFRESHING and drags are ignored.
	 */
	public void onRefreshComplete() {
		state = DONE;
		animCloseHeader(true);
	}

	private void onRefresh(boolean fake) {
		if (refreshListener != null) {
			refreshListener.onRefresh(this, fake);
		}
	}

	public interface OnRefreshListener {
		public void onRefresh(ChatPullToRefreshListView listView, boolean fake);
	}

	/**
	 * Closes the header in 100 ms steps: each step eases the elapsed fraction of timeLength and
	 * sets top padding to -headContentHeight times the result, rescheduling itself until the
	 * header is hidden. Only a call with start true resets the clock and length.
	 */
	private void animCloseHeader(boolean start) {
		if (start) {
			closeStartTime = System.currentTimeMillis();
			// Length scales with how far the header is open: padding 0 gives (1 - 0) * 200 = 200
			// ms, padding -30 with height 60 gives (1 - 0.5) * 200 = 100 ms.
			timeLength = (int) ((1 - (headView.getPaddingTop() * 1.0 / (-headContentHeight))) * 200);
		}

		postDelayed(new Runnable() {
			@Override
			public void run() {
				long passed = System.currentTimeMillis() - closeStartTime;
				// Clamped to 1 so the last step lands exactly on -headContentHeight and ends the
				// loop.
				float inter = closeInterpolator.getInterpolation(Math.min(1.f,
						(passed * 1.f) / timeLength));
				headView.setPadding(0, (int) (-headContentHeight * inter), 0, 0);
				if (headView.getPaddingTop() > -1 * headContentHeight)
					animCloseHeader(false);
			}
		}, 100);
	}

	/**
	 * Measures a view that has no parent yet; height is unconstrained unless its layout params
	 * give a positive height, so the result is the header's natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Skipped at index 0, the header, or when the saved index is past the current item count.
	 */
	public void restorePosition() {
		if (firstItemIndex > 0 && firstItemIndex < getCount()) {
			setSelectionFromTop(firstItemIndex, firstTop);
		}
	}

	/**
	 * Only stores the listener; the internal listener registered in init stays in place.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}


	/**
	 * Running totals of horizontal and vertical finger travel since the last down event.
	 */
	private float xDistance, yDistance, xLast, yLast;

	/**
	 * Moves of (10, 2) then (5, 8) total 15 sideways against 10 down, so false is returned and the
	 * gesture stays with the child view.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDistance = yDistance = 0f;
				xLast = ev.getX();
				yLast = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float curX = ev.getX();
				final float curY = ev.getY();

				xDistance += Math.abs(curX - xLast);
				yDistance += Math.abs(curY - yLast);
				xLast = curX;
				yLast = curY;

				// 横向滑动多于纵向时不拦截，交给子视图处理
				if(xDistance > yDistance){
					return false;
				}
		}

		return super.onInterceptTouchEvent(ev);
	}

}
