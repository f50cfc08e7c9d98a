/*
 * Stand-in for the PullToLoadView widget library's callback, which no registry serves.
 */
package com.srx.widget;

public interface PullCallback {
    void onLoadMore();

    void onRefresh();

    boolean isLoading();

    boolean hasLoadedAllItems();
}
