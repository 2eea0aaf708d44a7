// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.refresh.layout.listener;

import com.sobot.widget.refresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    /** Called on the main thread; the layout shows its footer until finishLoadMore() or setNoMoreData(true). */
    void onLoadMore(RefreshLayout refreshLayout);
}
