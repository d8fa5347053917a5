/*
 * Shows the locally saved search history in a vertical list, with the last entry of the
 * repository's results first. A header, two divider lines and a clear button appear only when
 * there is history. initView wires the clear button and the adapter over list, then calls
 * lazyLoad, which reloads list from ChatRepository and refreshes the adapter. Clearing deletes
 * every saved entry and hides the same views the empty case hides.
 */
package com.pelvonor.chat.modules.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.modules.search.adapter.SearchHistoryAdapter;
import com.quezhao.huakui.R;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryFragment extends BaseLazyFragment {

    private View rootView;
    private RecyclerView mHistoryRecyclerView;
    /**
     * getData refills this same list object, which was passed to the adapter, and then notifies
     * the adapter.
     */
    private List<SearchHistory> list;
    private SearchHistoryAdapter searchHistoryAdapter;
    private TextView mTitle;
    private ImageView mClean;
    private View mLine, mLine2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_history_fragment, null);
        initView(rootView);
        return rootView;
    }

    private void initView(final View view) {
        list = new ArrayList<>();
        mLine = view.findViewById(R.id.line);
        mLine2 = view.findViewById(R.id.line2);
        mTitle = (TextView) view.findViewById(skin.support.R.id.title);
        mClean = (ImageView) view.findViewById(R.id.clear_search_history);
        view.findViewById(R.id.clear_search_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database entries and the adapter's rows are both cleared, and every history
                // view is hidden without a reload.
                ChatRepository.getInstance().delAllSearchHistory();
                searchHistoryAdapter.clear();
                mLine.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);
                mTitle.setVisibility(View.GONE);
                mClean.setVisibility(View.GONE);
                mHistoryRecyclerView.setVisibility(View.GONE);
            }
        });
        mHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.lv_search_history);
        // The host must be a SearchActivity; any other activity makes this cast throw
        // ClassCastException.
        searchHistoryAdapter = new SearchHistoryAdapter((SearchActivity) getActivity(), list);
        mHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mHistoryRecyclerView.setAdapter(searchHistoryAdapter);
        // lazyLoad is called directly here, so the history loads each time the view is created.
        lazyLoad();
    }

    private void getData() {
        // Cleared first so that reloading does not duplicate entries; the Realm results are
        // reversed so the last one comes first, and a null or empty result leaves the list empty.
        list.clear();
        RealmResults<SearchHistory> searchHistoryRealmResults = ChatRepository.getInstance().getSearchHistory();
        if (searchHistoryRealmResults != null && !searchHistoryRealmResults.isEmpty()) {
            list.addAll(searchHistoryRealmResults);
            Collections.reverse(list);
        }
        // Empty history hides the header, lines, clear button and list; otherwise all of them are
        // shown.
        if (list.size() < 1) {
            mLine.setVisibility(View.GONE);
            mLine2.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
            mClean.setVisibility(View.GONE);
            mHistoryRecyclerView.setVisibility(View.GONE);
        } else {
            mLine.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mClean.setVisibility(View.VISIBLE);
            mHistoryRecyclerView.setVisibility(View.VISIBLE);
        }
        searchHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void lazyLoad() {
        getData();
    }

}
