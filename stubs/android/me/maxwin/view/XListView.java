/*
 * Small replacement for the third-party XListView widget (me.maxwin.view) the app carried,
 * written from its callers. It is not the original code: only the members the app calls.
 *
 * A ListView with exactly one header row (a hint text, "下拉刷新") and one footer row (an
 * XListViewFooter). Both rows are added in the constructor as not-selectable rows, so the app's
 * OnItemClickListener / OnItemLongClickListener never get them, and getItemAtPosition(position)
 * (which counts the header) returns the app's own rows.
 *
 * - Refresh: a tap on the header row, or a drag down past the top of the list, while pull-refresh
 *   is enabled, calls listener.onRefresh(); stopRefresh() ends that state.
 * - Load more: a tap on the footer row, or scrolling to the last row, while pull-load is enabled,
 *   calls listener.onLoadMore(); stopLoadMore() ends that state.
 * Pull-refresh starts enabled, pull-load starts disabled (footer hidden) until
 * setPullLoadEnable(true). The views are built in code, no resources from R are used.
 */
package me.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	/** Callbacks for the two gestures. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	static final String HINT_NORMAL = "下拉刷新";
	static final String HINT_READY = "松开刷新数据";
	static final String HINT_REFRESHING = "正在刷新...";

	/** Drag distance (dp) past the top that starts a refresh when the finger is lifted. */
	private static final int PULL_DISTANCE_DP = 60;

	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private XListViewFooter mFooterView;

	private IXListViewListener mListener;
	private OnScrollListener mUserScrollListener;

	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mRefreshing;
	private boolean mLoading;

	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private float mLastY = -1;
	private float mPullDistance;
	private int mPullThreshold;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mPullThreshold = (int) (PULL_DISTANCE_DP * density + 0.5f);
		int pad = (int) (12 * density + 0.5f);

		// Header: a wrap-content container around the hint, so hiding the hint leaves no gap.
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setTextColor(Color.GRAY);
		mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mHeaderText.setPadding(pad, pad, pad, pad);
		mHeaderText.setText(HINT_NORMAL);
		mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPullRefreshEnabled) {
					startRefresh();
				}
			}
		});
		addHeaderView(mHeaderView, null, false);

		mFooterView = new XListViewFooter(context);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPullLoadEnabled) {
					startLoadMore();
				}
			}
		});
		mFooterView.setContentVisible(false);
		addFooterView(mFooterView, null, false);

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				if (scrollState == SCROLL_STATE_IDLE && lastRowVisible()) {
					startLoadMore();
				}
				if (mUserScrollListener != null) {
					mUserScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Only scrolling by the user counts; layout passes report IDLE.
				if (mScrollState != SCROLL_STATE_IDLE && lastRowVisible()) {
					startLoadMore();
				}
				if (mUserScrollListener != null) {
					mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
	}

	/** Keeps the list's own scroll listener and passes every event on to the given one. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mUserScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** Turns the refresh gestures on or off; the header hint is hidden while off. */
	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnabled = enable;
		mHeaderText.setVisibility(enable ? View.VISIBLE : View.GONE);
		resetPull();
	}

	/** Turns the load-more gestures on or off; the footer is hidden while off. */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnabled = enable;
		mLoading = false;
		mFooterView.setLoading(false);
		mFooterView.setContentVisible(enable);
	}

	/** Ends a refresh started by the header. */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderText.setText(HINT_NORMAL);
	}

	/** Ends a load started by the footer. */
	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setLoading(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPullDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY < 0) {
				mLastY = ev.getY();
				break;
			}
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			if (mPullRefreshEnabled && !mRefreshing) {
				if (dy > 0 && atTop()) {
					mPullDistance += dy;
				} else if (dy < 0) {
					mPullDistance = Math.max(0, mPullDistance + dy);
				}
				mHeaderText.setText(mPullDistance >= mPullThreshold ? HINT_READY : HINT_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPullRefreshEnabled && !mRefreshing && mPullDistance >= mPullThreshold) {
				startRefresh();
			}
			resetPull();
			break;
		case MotionEvent.ACTION_CANCEL:
			resetPull();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void resetPull() {
		mLastY = -1;
		mPullDistance = 0;
		if (!mRefreshing) {
			mHeaderText.setText(HINT_NORMAL);
		}
	}

	/** True when the header row is shown in full at the top of the list. */
	private boolean atTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
	}

	/** True when the list has rows of its own and the last of them is on screen. */
	private boolean lastRowVisible() {
		int total = getCount();
		int own = total - getHeaderViewsCount() - getFooterViewsCount();
		if (own <= 0 || getChildCount() == 0) {
			return false;
		}
		int lastOwn = total - getFooterViewsCount() - 1;
		return getLastVisiblePosition() >= lastOwn;
	}

	private void startRefresh() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderText.setText(HINT_REFRESHING);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mPullLoadEnabled || mLoading) {
			return;
		}
		mLoading = true;
		mFooterView.setLoading(true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}
}
