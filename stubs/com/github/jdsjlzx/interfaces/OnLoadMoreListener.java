// Stand-in for the LRecyclerView library (com.github.jdsjlzx): load-more callback.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
