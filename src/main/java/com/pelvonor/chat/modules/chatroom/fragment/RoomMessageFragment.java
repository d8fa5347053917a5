/*
 * Lists the user's private conversations in a room's message panel and keeps them in step with the
 * local chat store. refreshData is the single loading path: onCreateView calls it after building
 * the adapter, and loadFinish calls it again after a server sync. The list mList is refilled in
 * place and then the adapter is notified. A row tap opens the chat for that peer.
 * sendReadAllMessageReceive waits for the server to succeed before it clears unread counts in
 * memory and in the store, then sends a broadcast.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.adapter.RoomMessageAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The private conversations, shown inside a room's message panel. A row opens the chat; "ignore
 * unread" marks every conversation read on the server and here.
 */
public class RoomMessageFragment extends Fragment {

    /**
     * Upper bound passed to the repository query, so at most 500 conversations are read per
     * refresh.
     */
    private static final int MAX_CONVERSATIONS = 500;

    /**
     * Final and refilled in place by refreshData, so the list handed to the adapter is never
     * replaced by another instance.
     */
    private final List<LKChatMessage> mList = new ArrayList<>();
    private RoomMessageAdapter mAdapter;
    private View mEmptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mEmptyView and mAdapter must both be set before refreshData runs at the end of this
        // method, because refreshData uses both.
        View view = inflater.inflate(R.layout.fragment_room_message, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.room_message_recyclerview);
        mEmptyView = view.findViewById(R.id.room_message_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RoomMessageAdapter(getActivity(), mList);
        mAdapter.setOnItemClickLitener(new RoomMessageAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position can be stale after a refresh has shrunk the list, or the fragment
                // may already be detached, so both cases are ignored.
                if (position < 0 || position >= mList.size() || getActivity() == null) return;
                LKChatMessage message = mList.get(position);
                // The numeric uid is turned into a String because the chat screen identifies the
                // peer by a string id.
                ChatActivity.navToChat(getActivity(), String.valueOf(message.getUid()), message.getNickname(), message.getAvatar());
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(mAdapter);
        refreshData();
        return view;
    }

    /**
     * Reads the conversations again from the local store.
     */
    public void refreshData() {
        // Calls that arrive before onCreateView, such as an early loadFinish, are dropped;
        // onCreateView loads the data itself anyway.
        if (mAdapter == null) return;
        mList.clear();
        List<LKChatMessage> collection = ChatRepository.getInstance().getChatMesageListByOrder(MAX_CONVERSATIONS);
        // A null result from the store leaves the list empty, so the empty view is shown.
        if (collection != null) {
            mList.addAll(collection);
        }
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The conversations finished loading from the server.
     */
    public void loadFinish() {
        refreshData();
    }

    /**
     * Marks all conversations read on the server; then each unread one is reset locally and the
     * app is told by the read-all broadcast.
     */
    public void sendReadAllMessageReceive() {
        String url = ApiUtils.getApiChatReadAll();
        // With a null request body, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // When showErrorCode returns true, nothing local changes, and the unread counts
                // stay as they were.
                if (MySingleton.showErrorCode(getActivity(), response)) return;
                // Only entries with unreads above 0 are reset and written back, so a list with 10
                // rows and 3 unread rows makes 3 store updates.
                for (final LKChatMessage message : mList) {
                    if (message.getUnreads() > 0) {
                        message.setUnreads(0);
                        // The outcome of the store write is not acted on; the in-memory count has
                        // already been set to 0.
                        ChatRepository.getInstance().updateChatMessageUnreadsById(message.getUid(), new IOnDbSaveListener() {
                            @Override
                            public void saveSuccess() {
                            }

                            @Override
                            public void savFail() {
                            }
                        });
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // The broadcast is sent after the local resets are queued, so that other parts of
                // the app can clear their own unread badges.
                Intent intent = new Intent();
                intent.setAction("com.quezhao.huakui.action_read_all_message");
                MyApplication.applicationContext.sendBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // A 5000 ms timeout with 0 retries: the request is tried once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
