// Stand-in for the LRecyclerView library (com.github.jdsjlzx): the same footer helper for lists
// without pull-to-refresh.
package com.github.jdsjlzx.util;

import android.support.v7.widget.RecyclerView;

public class LuRecyclerViewUtils {

    public static void removeFooterView(RecyclerView recyclerView) {
        RecyclerViewUtils.removeFooterView(recyclerView);
    }
}
