/*
 * Callback contract with two no-argument hooks, onLoadMore and onRefresh.
 */
package com.welrinor.yixuebangbang.component.widgets.staggered;

/**
 * 加载更多和刷新
 */
public interface LoadMoreAndRefresh {
    void onLoadMore();

    void onRefresh();
}
