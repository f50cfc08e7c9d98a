/*
 * Stand-in for the PullToLoadView widget library, which no registry serves: a SwipeRefreshLayout
 * around a RecyclerView. Pulling down or initLoad refreshes; scrolling to the last row loads more
 * while load more is on and the callback is neither loading nor done.
 */
package com.srx.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PullToLoadView extends FrameLayout {

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private PullCallback callback;
    private boolean loadMoreEnabled;

    public PullToLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView);
        addView(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callback.onRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
                int count = view.getAdapter().getItemCount();
                if (loadMoreEnabled && callback != null && !callback.isLoading() && !callback.hasLoadedAllItems()
                        && count > 0 && manager.findLastVisibleItemPosition() == count - 1) {
                    callback.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void isLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setPullCallback(PullCallback pullCallback) {
        callback = pullCallback;
    }

    public void initLoad() {
        swipeRefreshLayout.setRefreshing(true);
        callback.onRefresh();
    }

    public void setComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }
}
