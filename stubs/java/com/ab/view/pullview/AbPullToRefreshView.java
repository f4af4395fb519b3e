/* Stand-in for AndBase's AbPullToRefreshView (not served by any registry), written from the app's calls: pull down at the list's top to refresh, up at its end to load more. */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	/** how far (px) a drag must go to count */
	private static final int PULL = 50;

	private final AbListViewHeader mHeader;
	private final AbListViewFooter mFooter;
	private AdapterView<?> mList;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterLoadListener mFooterListener;
	private float mDownY;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new AbListViewHeader(context);
		mFooter = new AbListViewFooter(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mList = (AdapterView<?>) getChildAt(i);
			}
		}
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mFooterListener = listener;
	}

	public AbListViewHeader getHeaderView() {
		return mHeader;
	}

	public AbListViewFooter getFooterView() {
		return mFooter;
	}

	/** Hides the header; the next pull can refresh again. */
	public void onHeaderRefreshFinish() {
		mHeader.setBusy(false);
	}

	/** Hides the footer; the next pull can load again. */
	public void onFooterLoadFinish() {
		mFooter.setBusy(false);
	}

	/** Takes the drag from the list once it passes the touch slop, before the list claims it by scrolling. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float dy = event.getY() - mDownY;
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		return pull(event) || event.getAction() == MotionEvent.ACTION_MOVE && !mHeader.isBusy() && !mFooter.isBusy()
				&& (dy > slop && mHeaderListener != null && atTop() || dy < -slop && mFooterListener != null && atEnd());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pull(event);
		return true;
	}

	/** Starts a refresh or a load when the drag so far calls for one; true if it did. */
	private boolean pull(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
		} else if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
				&& !mHeader.isBusy() && !mFooter.isBusy()) {
			float dy = event.getY() - mDownY;
			if (dy > PULL && mHeaderListener != null && atTop()) {
				mHeader.setBusy(true);
				mHeaderListener.onHeaderRefresh(this);
				return true;
			}
			if (dy < -PULL && mFooterListener != null && atEnd()) {
				mFooter.setBusy(true);
				mFooterListener.onFooterLoad(this);
				return true;
			}
		}
		return false;
	}

	private boolean atTop() {
		View first = mList == null ? null : mList.getChildAt(0);
		return first == null || mList.getFirstVisiblePosition() == 0 && first.getTop() >= mList.getPaddingTop();
	}

	private boolean atEnd() {
		return mList == null || mList.getChildCount() == 0 || mList.getLastVisiblePosition() == mList.getCount() - 1;
	}
}
