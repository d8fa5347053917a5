/*
 * Subscribes to the process-wide conversation-row event when constructed and passes each saved row
 * to the fragment until stop runs. Pin, delete and delete-all each send one request through
 * LkMessageUtil and change the fragment only in the success callback, so the list changes only
 * after the server accepts. Pinning also writes the new sort to the local database and reloads the
 * list only once that write succeeds.
 */
package com.pelvonor.chat.common.im.presenter;

import android.content.Context;

import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Presenter of the conversation list: it passes every saved row to the fragment and runs pin,
 * delete and delete-all on the server before the fragment changes its list.
 */
public class LKConversationPresenter implements Observer {

    private ConversationFragment view;

    /**
     * The event singleton holds this presenter from here on; rows keep reaching the fragment until
     * the owner calls stop.
     */
    public LKConversationPresenter(ConversationFragment view) {
        this.view = view;
        LKChatMessageEvent.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Null rows (a message that made no row) and any other argument are dropped here, so the
        // fragment sees only real rows.
        if (o instanceof LKChatMessageEvent && arg instanceof LKChatMessage) {
            view.updateMessage((LKChatMessage) arg);
        }
    }

    public void stop() {
        LKChatMessageEvent.getInstance().deleteObserver(this);
    }

    /**
     * Pins (sort 1) or unpins (sort 0) a conversation, then stores the new sort and reloads the
     * list.
     */
    public void setChatSort(final Context context, final int sort, long uid, final LKChatMessage chatMessage) {
        // uid and sort go into the request as query parameters; for example, uid 42 with sort 1
        // adds "&to_uid=42&sort=1".
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatSort("&to_uid=" + uid + "&sort=" + sort), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                // Only code 4 shows a toast, with the network-not-available text; every other
                // failure is silent and leaves the row's sort as it was.
                if (code == 4) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                }
            }

            @Override
            public void onSuccess(JSONObject value) {
                // The in-memory row takes the new sort before the database write, so it holds the
                // new value even if that save then fails.
                chatMessage.setSort(sort);
                ChatRepository.getInstance().updateChatMessageById(chatMessage, sort, new IOnDbSaveListener() {
                    @Override
                    public void saveSuccess() {
                        // The whole list is rebuilt so the row moves to its pinned or unpinned
                        // place; savFail does nothing and the list is not reloaded.
                        view.initView();
                    }

                    @Override
                    public void savFail() {
                    }
                });
            }
        });
    }

    public void removeMessage(final Context context, final long uid) {
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatDel("&to_uid=" + uid), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                // Any failure code, not just a network error, shows the no-network tip and leaves
                // the row in the list.
                ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
            }

            @Override
            public void onSuccess(JSONObject value) {
                view.removeMessage(uid);
            }
        });
    }

    public void removeALLMessage(final Context context) {
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatDelAll(), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
            }

            @Override
            public void onSuccess(JSONObject value) {
                // Only a server success clears the fragment's list.
                view.removeALLMessage();
            }
        });
    }
}
