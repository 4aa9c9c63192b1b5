/*
 * Listens to its own scrolling and forwards every event to the listener given through
 * setOnScrollListener. startLoadMore sets mPullLoading, shows the loading text and calls
 * onLoadMore. No further request goes out until the caller calls stopLoadMore or removeFootView.
 * The footer is not in the list, and no load can start, until setPullLoadEnable(true).
 */
package com.zenlanor.privacysecurity.cmview.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.applock.R;

/**
 * A ListView with a load-more footer. The footer asks the listener for more when it is tapped, or
 * when a scroll comes to rest with the footer in sight. While a load runs the footer says so,
 * until stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private TextView mFooterView;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	private void initFooter(Context context) {
		// Calls super because the overridden setOnScrollListener would only store the listener.
		super.setOnScrollListener(this);
		int pad = getResources().getDimensionPixelSize(R.dimen.xlistview_footer_padding);
		mFooterView = new TextView(context);
		mFooterView.setPadding(pad, pad, pad, pad);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(getResources().getColor(R.color.xlistview_footer_text));
		mFooterView.setText(R.string.xlistview_footer_more);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			removeFooterView(mFooterView);
		} else if (getFooterViewsCount() == 0) {
			addFooterView(mFooterView);
		}
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText(R.string.xlistview_footer_more);
	}

	/**
	 * Nothing more to load: the footer goes away for good.
	 */
	public void removeFootView() {
		mPullLoading = false;
		setPullLoadEnable(false);
	}

	private void startLoadMore() {
		// Loads only when enabled, when no load is already running, and when a listener exists.
		if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
			mPullLoading = true;
			mFooterView.setText(R.string.xlistview_footer_loading);
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * Keeps the caller's listener; the list listens itself to spot the footer.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getFooterViewsCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface IXListViewListener {
		void onLoadMore();
	}
}
