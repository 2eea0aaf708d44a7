// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.refresh.layout.api;

/** What refresh and load-more listeners may do with the layout that called them. */
public interface RefreshLayout {

    /** Marks the end of the data: load more stops (a running one is finished). */
    RefreshLayout setNoMoreData(boolean noMoreData);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
