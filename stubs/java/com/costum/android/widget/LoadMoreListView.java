// Stand-in for com.costum.android.widget.LoadMoreListView (a load-more list library, not served):
// a ListView that calls OnLoadMoreListener.onLoadMore() when its last row scrolls into view while
// the user scrolls, shows the progress bar of its footer (R.layout.load_more_footer) while loading,
// and hides it on onLoadMoreComplete().
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.raltafen.quizi.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private boolean isLoadingMore = false;
	private int scrollState = SCROLL_STATE_IDLE;
	private ProgressBar progressBarLoadMore;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout footer = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.load_more_footer, this, false);
		progressBarLoadMore = (ProgressBar) footer.findViewById(R.id.load_more_progressBar);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user asks for more: a layout or setSelection that shows the last row
		// does not, and a list that fits on the screen has nothing to scroll to.
		if (onLoadMoreListener == null || isLoadingMore || scrollState == SCROLL_STATE_IDLE
				|| visibleItemCount == totalItemCount) {
			return;
		}
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			isLoadingMore = true;
			progressBarLoadMore.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
		progressBarLoadMore.setVisibility(View.GONE);
	}
}
