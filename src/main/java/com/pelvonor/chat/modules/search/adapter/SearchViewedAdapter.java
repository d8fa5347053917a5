package com.pelvonor.chat.modules.search.adapter;

import android.content.Context;

import com.pelvonor.chat.modules.live.adapter.LiveHistoryAdapter;

/**
 * The search screen's strip of recently viewed rooms. It shows the same live_list_history rows
 * as the history screen, so it is that adapter.
 */
public class SearchViewedAdapter extends LiveHistoryAdapter {

    public SearchViewedAdapter(Context context) {
        super(context);
    }
}
