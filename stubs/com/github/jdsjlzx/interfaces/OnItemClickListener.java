// Stand-in for the LRecyclerView library (com.github.jdsjlzx): item click/long-click callback of
// LRecyclerViewAdapter; positions are those of the wrapped adapter.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
