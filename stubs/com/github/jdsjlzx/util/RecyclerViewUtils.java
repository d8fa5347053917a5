// Stand-in for the LRecyclerView library (com.github.jdsjlzx): helpers on the list's wrapping
// adapter.
package com.github.jdsjlzx.util;

import android.support.v7.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

public class RecyclerViewUtils {

    /** Removes the footer views of the list's LRecyclerViewAdapter, if it has one. */
    public static void removeFooterView(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) recyclerView.getAdapter()).removeFooterView();
        }
    }
}
