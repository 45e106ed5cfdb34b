// Stand-in for SmartRefreshLayout 1.x's layout interface (com.scwang.smartrefresh.layout.api.RefreshLayout).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Every method here returns void, whereas SmartRefreshLayout's RefreshLayout methods return the
 * layout so calls can be chained.
 */
public interface RefreshLayout {
    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void setEnableLoadMore(boolean enabled);

    void finishRefresh();

    void finishLoadMore();

    void finishLoadMore(int delayed);
}
