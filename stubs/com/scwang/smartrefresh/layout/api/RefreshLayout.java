// Stand-in for SmartRefreshLayout's RefreshLayout (not served).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadMore();
}
