/*
 * Stores and reads the app's local Realm data: conversation rows, the messages of each
 * conversation, a single last-refresh time, pending upload files, search history, local music and
 * one music-settings row. A process-wide singleton serves every operation. Reads run at once on
 * the Realm returned by getRealm(). They hand back live managed results, or plain copies when they
 * go through changeModel, and managed results may only be read on the thread that obtained them.
 * Every write is queued with executeTransactionAsync and reports back through an optional
 * IOnDbSaveListener, so a read made right after a write call may not see that write yet.
 */
package com.pelvonor.chat.db;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.presenter.LKChatPresenter;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.db.models.LKChatMessage;
import com.pelvonor.chat.db.models.LKChatMessageLastTime;
import com.pelvonor.chat.db.models.Message;
import com.pelvonor.chat.db.models.MusicSetting;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.model.LocalMusic;
import com.pelvonor.common.db.RealmManager;
import com.pelvonor.common.log.Log;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天数据管理
 */
public class ChatRepository {
    /**
     * Log tag used by most of the success and failure lines below. updateChatMessageUnreadsById
     * logs under its own tag instead.
     */
    private static final String TAG = "ChatRepository";

    // 单例
    private static volatile ChatRepository instance;

    /**
     * Loading flag held only in memory on the singleton. It starts false, is never saved to the
     * database, and changes only through setLoadingData.
     */
    private boolean isLoadingData = false;

    /**
     * Private, so the single instance can only come from getInstance.
     */
    private ChatRepository() {

    }

    /**
     * Double-checked locking. The first null check skips the lock once the instance exists. The
     * second check inside the lock stops two threads that both saw null from building two
     * instances. The volatile field makes the finished object visible to other threads.
     */
    public static ChatRepository getInstance() {
        if (instance == null) {
            synchronized (ChatRepository.class) {
                if (instance == null) {
                    instance = new ChatRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns every conversation row as live results, ordered by sort descending, with updated_at
     * descending breaking ties. Example: A (sort 1, updated 100), B (sort 0, updated 300) and C
     * (sort 1, updated 200) come back as C, A, B. Returns null only when getRealm() gives null.
     */
    public List<LKChatMessage> getChatMesageList() {
        if (getRealm() == null) {
            return null;
        }
        return getRealm().where(LKChatMessage.class).findAll().sort("sort", Sort.DESCENDING, "updated_at", Sort.DESCENDING);
    }

    /**
     * Every conversation whose unreads is anything other than 0, so negative counts are included
     * too. No sort is applied, so rows come in storage order, and the list is empty when
     * everything is read.
     */
    public List<LKChatMessage> getChatMesageListByUnread() {
        if (getRealm() == null) {
            return null;
        }
        return getRealm().where(LKChatMessage.class).notEqualTo("unreads", 0).findAll();
    }

    /**
     * Same filter as getChatMesageListByUnread, but the row whose uid is 0 is also left out of the
     * result.
     */
    public List<LKChatMessage> getListByUnreadNoSystem() {
        if (getRealm() == null) {
            return null;
        }
        return getRealm().where(LKChatMessage.class)
                .notEqualTo("uid", 0)
                .notEqualTo("unreads", 0).findAll();
    }


    /**
     * Looks up one conversation by uid, returning null from findFirst when none exists. Unlike the
     * list readers, it does not check getRealm() for null first.
     */
    public LKChatMessage queryChatMessage(long uid) {
        return getRealm().where(LKChatMessage.class).equalTo("uid", uid).findFirst();
    }

    /**
     * True only when a row for uid exists and its unreads is above 0. A missing row counts as
     * having nothing unread.
     */
    public boolean queryChatMessageHasUnread(long uid) {
        LKChatMessage chatMessageRealmModel = getRealm().where(LKChatMessage.class).equalTo("uid", uid).findFirst();
        return chatMessageRealmModel != null && chatMessageRealmModel.getUnreads() > 0;
    }

    /**
     * First page of conversations, in the same order as getChatMesageList(), capped at size.
     * Example: 25 rows with size 20 give the first 20, and 8 rows give all 8. size must not be
     * negative, because a negative value reaches subList(0, size), which throws
     * IndexOutOfBoundsException.
     */
    private List<LKChatMessage> getChatMesageList(int size) {
        if (getRealm() == null) {
            return null;
        }
        RealmResults<LKChatMessage> chatMesages = getRealm().where(LKChatMessage.class).findAll().sort("sort", Sort.DESCENDING, "updated_at", Sort.DESCENDING);
        return chatMesages.subList(0, chatMesages.size() < size ? chatMesages.size() : size);
    }

    /**
     * Keeps only rows whose updated_at is strictly below time, sorts them by sort and then
     * updated_at, and caps them at size. Example: with time 500, a row updated at 500 is left out
     * and one updated at 499 is kept. Both branches of the return amount to taking min(count,
     * size) rows.
     */
    private List<LKChatMessage> getChatMesageListBytime(long time, int size) {
        if (getRealm() == null) {
            return null;
        }
        RealmResults<LKChatMessage> chatMesages = getRealm().where(LKChatMessage.class).lessThan("updated_at", time).findAll().sort("sort", Sort.DESCENDING, "updated_at", Sort.DESCENDING);
        return chatMesages.size() >= size ? chatMesages.subList(0, size) : chatMesages.subList(0, chatMesages.size());
    }

    /**
     * Like the first-page query, but leaves out the conversation whose uid equals unreadUid before
     * capping at size.
     */
    private List<LKChatMessage> getChatMesageList(int unreadUid, int size) {
        if (getRealm() == null) {
            return null;
        }
        RealmResults<LKChatMessage> chatMesages = getRealm().where(LKChatMessage.class).notEqualTo("uid", unreadUid).findAll().sort("sort", Sort.DESCENDING, "updated_at", Sort.DESCENDING);
        return chatMesages.subList(0, chatMesages.size() < size ? chatMesages.size() : size);
    }

    /**
     * Applies both filters: leaves out uid unreadUid and keeps only rows with updated_at below
     * time. It then sorts and caps at size like the other pages.
     */
    private List<LKChatMessage> getChatMesageList(long time, int unreadUid, int size) {
        if (getRealm() == null) {
            return null;
        }
        RealmResults<LKChatMessage> chatMesages = getRealm().where(LKChatMessage.class).notEqualTo("uid", unreadUid).lessThan("updated_at", time).findAll().sort("sort", Sort.DESCENDING, "updated_at", Sort.DESCENDING);
        return chatMesages.size() >= size ? chatMesages.subList(0, size) : chatMesages.subList(0, chatMesages.size());
    }

    /**
     * Builds a fresh row from the network model and writes it on a background thread, inserting it
     * or replacing the row with the same primary key. A null chatMessage returns at once, and the
     * listener is never called.
     */
    public void insertOrUpdateChatMessage(final com.pelvonor.chat.common.im.model.LKChatMessage chatMessage, final IOnDbSaveListener listener) {
        if (chatMessage == null) {
            return;
        }
        // executeTransactionAsync runs execute with its own background Realm, bgRealm. It delivers
        // the success or error callback through the calling thread's Looper, so callers must be on
        // a thread that has one, such as the main thread.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                try {
                    LKChatMessage chatMessageRealmModel = new LKChatMessage();
                    chatMessageRealmModel.setUid(chatMessage.getUid());
                    chatMessageRealmModel.setNickname(chatMessage.getNickname());
                    chatMessageRealmModel.setAvatar(chatMessage.getAvatar());
                    chatMessageRealmModel.setLast_msg(chatMessage.getLast_msg().getContent());
                    chatMessageRealmModel.setDraft(chatMessage.getLast_msg().getDraft());
                    chatMessageRealmModel.setLast_time(chatMessage.getLast_time());
                    chatMessageRealmModel.setUpdated_at(chatMessage.getUpdated_at());
                    chatMessageRealmModel.setUnreads(chatMessage.getUnreads());
                    chatMessageRealmModel.setSort(chatMessage.getSort());
                    chatMessageRealmModel.setCan_sort(chatMessage.isCan_sort());
                    chatMessageRealmModel.setChat_type(chatMessage.getChat_type());

                    // copyToRealmOrUpdate replaces the whole stored row that has the same primary
                    // key. Every field not set above is overwritten too. If getLast_msg() is null,
                    // the exception is rethrown before this line, nothing is written, and onError
                    // runs.
                    bgRealm.copyToRealmOrUpdate(chatMessageRealmModel);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "insertOrUpdateChatMessage Exception");
                    // Rethrowing lets Realm cancel the transaction and call onError. If the
                    // exception were swallowed instead, execute would return normally, and the
                    // listener would get saveSuccess although nothing was saved.
                    throw new RuntimeException(e);
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "insertOrUpdateChatMessage success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "insertOrUpdateChatMessage failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /**
     * Batch form of insertOrUpdateChatMessage. Every item is converted and all rows are written in
     * one transaction, so they are saved together or not at all. The list is read later on the
     * background thread, so the caller should leave it unchanged until a callback arrives. An
     * empty list commits no rows and still reports saveSuccess.
     */
    public void insertOrUpdateChatMessageList(final List<com.pelvonor.chat.common.im.model.LKChatMessage> chatMessage, final IOnDbSaveListener listener) {
        if (chatMessage == null) {
            return;
        }
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                try {
                    List<LKChatMessage> datas = new ArrayList<>();
                    for (com.pelvonor.chat.common.im.model.LKChatMessage bean : chatMessage) {
                        LKChatMessage chatMessageRealmModel = new LKChatMessage();

                        chatMessageRealmModel.setUid(bean.getUid());
                        chatMessageRealmModel.setNickname(bean.getNickname());
                        chatMessageRealmModel.setAvatar(bean.getAvatar());
                        chatMessageRealmModel.setLast_msg(bean.getLast_msg().getContent());
                        chatMessageRealmModel.setLast_time(bean.getLast_time());
                        chatMessageRealmModel.setUpdated_at(bean.getUpdated_at());
                        chatMessageRealmModel.setUnreads(bean.getUnreads());
                        chatMessageRealmModel.setSort(bean.getSort());
                        chatMessageRealmModel.setCan_sort(bean.isCan_sort());
                        chatMessageRealmModel.setChat_type(bean.getChat_type());
                        datas.add(chatMessageRealmModel);
                    }

                    // Rows built here never set draft, so a batch save overwrites any stored draft
                    // on those conversations. Use the single-row save or updateChatMessageDraft
                    // when a draft must survive. An exception on any item skips the whole batch,
                    // and onError fires.
                    bgRealm.copyToRealmOrUpdate(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "insertOrUpdateChatMessageList Exception");
                    throw new RuntimeException(e);
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "insertOrUpdateChatMessageList success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "insertOrUpdateChatMessageList failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /**
     * Updates an existing conversation in place and leaves nickname, avatar, can_sort and
     * chat_type untouched. When no row has that uid, nothing is written, yet the transaction
     * succeeds and the listener gets saveSuccess. A null getLast_msg() throws inside execute, so
     * onError calls savFail.
     */
    public void updateChatMessageById(final com.pelvonor.chat.common.im.model.LKChatMessage chatMessage, final int fromAlert, final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // The lookup goes through bgRealm rather than getRealm(), because managed objects
                // can only be changed on the thread whose Realm produced them.
                LKChatMessage chatMessageRealmModel = bgRealm.where(LKChatMessage.class).equalTo("uid", chatMessage.getUid()).findFirst();
                if (chatMessageRealmModel != null) {
                    chatMessageRealmModel.setLast_msg(chatMessage.getLast_msg().getContent());
                    chatMessageRealmModel.setDraft(chatMessage.getLast_msg().getDraft());
                    chatMessageRealmModel.setUnreads(chatMessage.getUnreads());
                    chatMessageRealmModel.setLast_time(chatMessage.getLast_time());
                    // fromAlert decides whether the incoming sort wins. Any value of 0 or more
                    // takes chatMessage.getSort(), while -1 or lower keeps the stored sort.
                    // Example: stored sort 3, incoming sort 0 and fromAlert -1 leave the sort at
                    // 3.
                    chatMessageRealmModel.setSort(fromAlert > -1 ? chatMessage.getSort() : chatMessageRealmModel.getSort());
                    chatMessageRealmModel.setUpdated_at(chatMessage.getUpdated_at());
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "updateChatMessageById success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "updateChatMessageById error");
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /**
     * Marks one conversation read by setting its unreads to 0. Only a success callback is
     * registered, so on failure the listener gets no call at all. A missing row is not an error
     * and still gives saveSuccess.
     */
    public void updateChatMessageUnreadsById(final long uid, final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                LKChatMessage chatMessageRealmModel = bgRealm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (chatMessageRealmModel != null) {
                    chatMessageRealmModel.setUnreads(0);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d("updateChatMessageUnreadsById message", "insert success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        });
    }

    /**
     * Changes only the avatar of the matching conversation, with no callbacks. A missing row is
     * skipped without any signal to the caller.
     */
    public void updateChatMessageAvatorById(final int uid, final String avatar) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                LKChatMessage chatMessageRealmModel = bgRealm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (chatMessageRealmModel != null) {
                    chatMessageRealmModel.setAvatar(avatar);
                }
            }
        });
    }

    /**
     * Same pattern as the avatar update, but replaces only the nickname.
     */
    public void updateChatMessageNickNameById(final int uid, final String nickName) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                LKChatMessage chatMessageRealmModel = bgRealm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (chatMessageRealmModel != null) {
                    chatMessageRealmModel.setNickname(nickName);
                }
            }
        });
    }

    /**
     * Clears a conversation's preview without deleting the row. last_time becomes 0, last_msg
     * becomes an empty string and unreads becomes 0, while draft, sort and the other fields stay.
     * No callback is registered.
     */
    public void updateChatMessageLastMessageById(final long uid) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                LKChatMessage chatMessageRealmModel = bgRealm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (chatMessageRealmModel != null) {
                    chatMessageRealmModel.setLast_time(0);
                    chatMessageRealmModel.setLast_msg("");
                    chatMessageRealmModel.setUnreads(0);
                }
            }
        });
    }

    /**
     * Removes the conversation row for uid. The Message rows of that conversation are left in
     * place, and delMessage is the call that removes them. Only a success callback is registered,
     * and a missing row still reports saveSuccess.
     */
    public void delChatMessageById(final long uid, final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                LKChatMessage chatMessageRealmModel = bgRealm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (chatMessageRealmModel != null) {
                    chatMessageRealmModel.deleteFromRealm();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        });
    }

    /**
     * Returns the stored last_msg exactly as saved, which may itself be null. Returns an empty
     * string only when no row exists for uid.
     */
    public String getChatMessageLastMessage(long uid) {
        LKChatMessage chatMessageRealmModel = getRealm().where(LKChatMessage.class).equalTo("uid", uid).findFirst();
        if (chatMessageRealmModel == null) {
            return "";
        }
        return chatMessageRealmModel.getLast_msg();
    }

    /**
     * Saves only the draft, storing an empty string as null. draft must not be null, because
     * isEmpty() is called on it inside the background transaction. A missing row is skipped, and
     * no callback is registered.
     */
    public void updateChatMessageDraft(final long uid, final String draft) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LKChatMessage chatMessageRealmModel = realm.where(LKChatMessage.class).equalTo("uid", uid).findFirst();
                if (chatMessageRealmModel != null) {
                    chatMessageRealmModel.setDraft(draft.isEmpty() ? null : draft);
                }
            }
        });
    }

    /**
     * Returns the draft, or an empty string for a missing row or a null draft. Together with
     * updateChatMessageDraft, saving "" and reading it back gives "".
     */
    public String getChatMessageDraft(long uid) {
        LKChatMessage chatMessageRealmModel = getRealm().where(LKChatMessage.class).equalTo("uid", uid).findFirst();
        if (chatMessageRealmModel == null || chatMessageRealmModel.getDraft() == null) {
            return "";
        }
        return chatMessageRealmModel.getDraft();
    }

    /**
     * Public paging entry point: runs the matching private query on this thread and turns the rows
     * into plain model objects through changeModel.
     */
    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatMesageListByOrder(int size) {
        List<LKChatMessage> chatMesages = getChatMesageList(size);
        return changeModel(chatMesages);
    }

    /**
     * time is the exclusive updated_at bound used by getChatMesageListBytime.
     */
    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatListByTimeOrder(long time, int size) {
        List<LKChatMessage> chatMesages = getChatMesageListBytime(time, size);
        return changeModel(chatMesages);
    }

    /**
     * unreadUid names the one conversation that is left out of this first page.
     */
    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatMesageListByOrderFromUid(int unreadUid, int size) {
        List<LKChatMessage> chatMesages = getChatMesageList(unreadUid, size);
        return changeModel(chatMesages);
    }

    /**
     * Combines the time bound and the left-out uid, as in the three-argument private query.
     */
    public List<com.pelvonor.chat.common.im.model.LKChatMessage> getChatMesageListByTimeFromUid(long time, int unreadUid, int size) {
        List<LKChatMessage> chatMesages = getChatMesageList(time, unreadUid, size);
        return changeModel(chatMesages);
    }

    /**
     * Copies each Realm row into a new network-model object field by field. It always creates a
     * new LastMsgBean to hold the content and draft, so the returned list holds objects filled by
     * value rather than live rows. The input list must not be null.
     */
    private List<com.pelvonor.chat.common.im.model.LKChatMessage> changeModel(List<LKChatMessage> chatMesages) {
        List<com.pelvonor.chat.common.im.model.LKChatMessage> chatMessages = new ArrayList<>();
        for (LKChatMessage chatMessageRealm : chatMesages) {
            com.pelvonor.chat.common.im.model.LKChatMessage chatMessage = new com.pelvonor.chat.common.im.model.LKChatMessage();
            chatMessage.setUid(chatMessageRealm.getUid());
            chatMessage.setNickname(chatMessageRealm.getNickname());
            chatMessage.setAvatar(chatMessageRealm.getAvatar());
            chatMessage.setLast_msg(new com.pelvonor.chat.common.im.model.LKChatMessage.LastMsgBean());
            chatMessage.getLast_msg().setContent(chatMessageRealm.getLast_msg());
            chatMessage.getLast_msg().setDraft(chatMessageRealm.getDraft());
            chatMessage.setUpdated_at(chatMessageRealm.getUpdated_at());
            chatMessage.setLast_time(chatMessageRealm.getLast_time());
            chatMessage.setUnreads(chatMessageRealm.getUnreads());
            chatMessage.setSort(chatMessageRealm.getSort());
            chatMessage.setCan_sort(chatMessageRealm.isCan_sort());
            chatMessage.setChat_type(chatMessageRealm.getChat_type());
            chatMessages.add(chatMessage);
        }
        return chatMessages;
    }

    /**
     * Deletes every conversation row in one background transaction. Messages, search history and
     * the other tables are kept.
     */
    public void delAllChatMessage(final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                bgRealm.where(LKChatMessage.class).findAll().deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "delAllChatMessage success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "delAllChatMessage failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    // ======================================Message============================================

    public List<Message> getMesageList(long uid, long time, int size) {
        // One page of a conversation's messages older than time, newest first, capped at size.
        // Rows with is_delete true are hidden, which is how the soft delete in
        // delMessageByServerId takes effect. Example: timestamps 90, 80, 70 and 60 with time 85
        // and size 2 give 80 and then 70.
        if (getRealm() == null) {
            return null;
        }

        RealmResults<Message> messages = getRealm().where(Message.class)
                .equalTo("msg_uid", uid)
                .notEqualTo("is_delete", true)
                .lessThan("timestamp", time)
                .sort("timestamp", Sort.DESCENDING)
                .findAll();
        return messages.size() >= size ? messages.subList(0, size) : messages.subList(0, messages.size());
    }

    /**
     * First page of the same message list, newest first, with no time bound.
     */
    public List<Message> getMesageList(long uid, int size) {
        if (getRealm() == null) {
            return null;
        }

        RealmResults<Message> messages = getRealm().where(Message.class)
                .equalTo("msg_uid", uid)
                .notEqualTo("is_delete", true)
                .sort("timestamp", Sort.DESCENDING)
                .findAll();
        return messages.size() >= size ? messages.subList(0, size) : messages.subList(0, messages.size());
    }

    /**
     * Newest message of the conversation whose stored state equals 1 and that is not soft-deleted,
     * or null when none matches. Messages in any other state are skipped even when they are newer.
     */
    public Message getLastMesage(long uid) {
        if (getRealm() == null) {
            return null;
        }

        RealmResults<Message> messages = getRealm().where(Message.class)
                .equalTo("msg_uid", uid)
                .equalTo("state", 1)
                .notEqualTo("is_delete", true)
                .sort("timestamp", Sort.DESCENDING)
                .findAll();
        // findAll returns an empty result rather than null, so the size check is the one that
        // matters. Index 0 is the newest message after the descending sort.
        return (messages != null && messages.size() > 0) ? messages.get(0) : null;
    }

    /**
     * 插入消息
     *
     * @param message
     */
    public void insertMessages(final LKMessage message) {
        // Inserts one message on a background thread, passing server_msg_id to createObject as the
        // primary key, then fills in the fields for its type. No listener is taken, so the caller
        // hears nothing back.
        if (message == null) {
            return;
        }
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                try {
                    // createObject throws when that key is already stored. The catch below only
                    // logs, so the stored message stays as it was and onSuccess still runs. An
                    // exception later in this block is handled the same way: execute returns
                    // normally, and Realm commits whatever fields were set before it.
                    Message messageRealmModel = bgRealm.createObject(Message.class, message.getServer_msg_id());
                    messageRealmModel.setMsg_uid(message.getMsg_uid());
                    messageRealmModel.setChat_text_id(message.getChat_text_id());
                    messageRealmModel.setAvatar(message.getAvatar());
                    messageRealmModel.setNickname(message.getNickname());
                    messageRealmModel.setFrom_uid(message.getFrom_uid());
                    messageRealmModel.setTo_uid(message.getTo_uid());
                    messageRealmModel.setTimestamp(message.getTimestamp());
                    messageRealmModel.setState(LKChatPresenter.getMessageState(message.getState()));
                    messageRealmModel.setMsg_type(message.getMsg_type());
                    if (message.getMsg_content() != null) {
                        messageRealmModel.setMsg_content(message.getMsg_content());
                    }
                    if (message.getCustom_content() != null) {
                        messageRealmModel.setCustom_content(message.getCustom_content());
                    }
                    // Only the branch matching msg_type copies nested data: gift, photo or
                    // picture, private video, audio, AV chat or GIF face. Other types store just
                    // the common fields. The nested object for the chosen type is read without a
                    // null check, so it must be present.
                    if (message.getMsg_type() == LKMessageType.gift) {
                        messageRealmModel.setGift_file_name(message.getGift_log().getFilename());
                        messageRealmModel.setGift_name(message.getGift_log().getName());
                        messageRealmModel.setGift_number(message.getGift_log().getNumber());
                    } else if (message.getMsg_type() == LKMessageType.private_photo || message.getMsg_type() == LKMessageType.picture) {
                        messageRealmModel.setPhoto_file_name(message.getPhoto().getFilename());
                        // Cover and id are copied only when they are present. A photo id of 0
                        // leaves photo_id at the model's default.
                        if (message.getPhoto().getCover() != null) {
                            messageRealmModel.setPhoto_cover(message.getPhoto().getCover());
                        }
                        if (message.getPhoto().getId() != 0) {
                            messageRealmModel.setPhoto_id(message.getPhoto().getId());
                        }
                    } else if (message.getMsg_type() == LKMessageType.private_video) {
                        messageRealmModel.setVideo_id(message.getVideo().getId());
                        messageRealmModel.setVideo_length(message.getVideo().getLength());
                        messageRealmModel.setVideo_cover_filename(message.getVideo().getCover_filename());
                        messageRealmModel.setVideo_cover(message.getVideo().getCover());
                        messageRealmModel.setVideo_filename(message.getVideo().getFilename());
                    } else if (message.getMsg_type() == LKMessageType.audio) {
                        messageRealmModel.setVoice_path(message.getVoice_path());
                        messageRealmModel.setVoice_Duration(message.getVoice_duration());
                    } else if (message.getMsg_type() == LKMessageType.av_chat) {
                        messageRealmModel.setAv_chat_type(message.getAv_chat_type());
                    } else if (message.getMsg_type() == LKMessageType.gif_face) {
                        messageRealmModel.setGif_file_name(message.getGif_file_name());
                    }
                    // Coins and money default to 0 when the message carries no coin log.
                    messageRealmModel.setCoin(message.getCoin_log() != null ? message.getCoin_log().getCoins() : 0);
                    messageRealmModel.setMoney(message.getCoin_log() != null ? message.getCoin_log().getMoney() : 0);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "insertMessages Exception");
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "insertMessages success");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "insertMessages failed: " + error);
            }
        });
    }

    /**
     * 插入消息
     *
     * @param messages
     */
    public void insertMessageList(final List<LKMessage> messages, final IOnDbSaveListener listener) {
        // Saves a batch of messages in one transaction with copyToRealmOrUpdate. Unlike
        // insertMessages, a message whose server_msg_id is already stored is replaced rather than
        // skipped. The list is read later on the background thread, and the listener's callbacks
        // come back on the calling thread.
        if (messages == null) {
            return;
        }
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                try {
                    List<Message> datas = new ArrayList<>();
                    for (LKMessage bean : messages) {
                        Message messageRealmModel = new Message();
                        messageRealmModel.setServer_msg_id(bean.getServer_msg_id());
                        messageRealmModel.setMsg_uid(bean.getMsg_uid());
                        messageRealmModel.setChat_text_id(bean.getChat_text_id());
                        messageRealmModel.setAvatar(bean.getAvatar());
                        messageRealmModel.setNickname(bean.getNickname());
                        messageRealmModel.setFrom_uid(bean.getFrom_uid());
                        messageRealmModel.setTo_uid(bean.getTo_uid());
                        messageRealmModel.setTimestamp(bean.getTimestamp());
                        messageRealmModel.setState(LKChatPresenter.getMessageState(bean.getState()));
                        messageRealmModel.setMsg_type(bean.getMsg_type());
                        if (bean.getMsg_content() != null) {
                            messageRealmModel.setMsg_content(bean.getMsg_content());
                        }
                        if (bean.getCustom_content() != null) {
                            messageRealmModel.setCustom_content(bean.getCustom_content());
                        }
                        if (bean.getMsg_type() == LKMessageType.gift) {
                            messageRealmModel.setGift_file_name(bean.getGift_log().getFilename());
                            messageRealmModel.setGift_name(bean.getGift_log().getName());
                            messageRealmModel.setGift_number(bean.getGift_log().getNumber());
                        } else if (bean.getMsg_type() == LKMessageType.private_photo || bean.getMsg_type() == LKMessageType.picture) {
                            messageRealmModel.setPhoto_file_name(bean.getPhoto().getFilename());
                            if (bean.getPhoto().getCover() != null) {
                                messageRealmModel.setPhoto_cover(bean.getPhoto().getCover());
                            }
                            if (bean.getPhoto().getId() != 0) {
                                messageRealmModel.setPhoto_id(bean.getPhoto().getId());
                            }
                        } else if (bean.getMsg_type() == LKMessageType.private_video) {
                            messageRealmModel.setVideo_id(bean.getVideo().getId());
                            messageRealmModel.setVideo_length(bean.getVideo().getLength());
                            messageRealmModel.setVideo_cover_filename(bean.getVideo().getCover_filename());
                            messageRealmModel.setVideo_cover(bean.getVideo().getCover());
                            messageRealmModel.setVideo_filename(bean.getVideo().getFilename());
                        } else if (bean.getMsg_type() == LKMessageType.audio) {
                            messageRealmModel.setVoice_path(bean.getVoice_path());
                            messageRealmModel.setVoice_Duration(bean.getVoice_duration());
                        } else if (bean.getMsg_type() == LKMessageType.av_chat) {
                            messageRealmModel.setAv_chat_type(bean.getAv_chat_type());
                        } else if (bean.getMsg_type() == LKMessageType.gif_face) {
                            messageRealmModel.setGif_file_name(bean.getGif_file_name());
                        }
                        messageRealmModel.setCoin(bean.getCoin_log() != null ? bean.getCoin_log().getCoins() : 0);
                        messageRealmModel.setMoney(bean.getCoin_log() != null ? bean.getCoin_log().getMoney() : 0);

                        // Typing messages are fully built but never added, so they are never
                        // stored by this method. insertMessages has no such check.
                        if (bean.getMsg_type() != LKMessageType.typing)
                            datas.add(messageRealmModel);

                    }

                    // Any exception inside the loop skips this call, so one bad item means nothing
                    // from the whole list is saved. The catch rethrows, so the transaction is
                    // cancelled and onError calls the listener's savFail.
                    bgRealm.copyToRealmOrUpdate(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "insertMessageList Exception");
                    throw new RuntimeException(e);
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "insertMessageList success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "insertMessageList failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /**
     * Soft delete: sets is_delete on the message that matches both msg_uid and server_msg_id
     * instead of removing it. The readers above then skip the message while the row stays. When
     * nothing matches, nothing happens, and no callback is registered.
     */
    public void delMessageByServerId(final long msg_uid, final String server_msg_id) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                Message messageRealmModel = bgRealm.where(Message.class).equalTo("msg_uid", msg_uid).equalTo("server_msg_id", server_msg_id).findFirst();
                if (messageRealmModel != null) {
                    messageRealmModel.setIs_delete(true);
                }

            }
        });
    }

    /**
     * Sets money and coins on the first message whose chat_text_id matches. When nothing matches,
     * nothing is changed, and no callback is registered.
     */
    public void updateMessageById(final String chat_text_id, final long money, final long coins) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                Message messageRealmModel = bgRealm.where(Message.class).equalTo("chat_text_id", chat_text_id).findFirst();
                if (messageRealmModel != null) {
                    messageRealmModel.setMoney(money);
                    messageRealmModel.setCoin(coins);
                }

            }
        });
    }

    /**
     * Removes every row of the Message table, across all conversations, in one background
     * transaction.
     */
    public void delAllMessage(final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                bgRealm.where(Message.class).findAll().deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "delAllMessage success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "delAllMessage failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /**
     * 删除消息
     */
    public void delMessage(final Long msg_uid, final IOnDbSaveListener listener) {
        // Deletes one conversation's messages. The listener still hears saveSuccess when there
        // were none to delete.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // This is a hard delete of every message for this msg_uid, including rows already
                // soft-deleted by delMessageByServerId.
                bgRealm.where(Message.class).equalTo("msg_uid", msg_uid).findAll().deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "delMessage success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "delMessage failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    // ======================================最后刷新时间============================================

    public void updateChatMessageLastTime(final String last_time) {
        // Keeps a single row that holds the last refresh time as a string. The first call creates
        // it with primary key 1, and later calls overwrite the time on whatever row findFirst
        // returns. No callback reaches the caller.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                LKChatMessageLastTime lastTimeRealmModel = bgRealm.where(LKChatMessageLastTime.class).findFirst();
                if (lastTimeRealmModel != null) {
                    lastTimeRealmModel.setTime(last_time);
                } else {
                    final LKChatMessageLastTime newLastTimeRealmModel = bgRealm.createObject(LKChatMessageLastTime.class, 1);
                    newLastTimeRealmModel.setTime(last_time);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "updateChatMessageLastTime success");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "updateChatMessageLastTime failed: " + error);
            }
        });
    }

    /**
     * Returns the saved refresh time, or "0" when nothing has been committed yet or the stored
     * time is null. Callers therefore always get a non-null string.
     */
    public String getChatMessageLastTime() {
        LKChatMessageLastTime lastTimeRealmModel = getRealm().where(LKChatMessageLastTime.class).findFirst();
        if (lastTimeRealmModel == null || lastTimeRealmModel.getTime() == null) {
            return "0";
        }
        return lastTimeRealmModel.getTime();
    }

    // ======================================上传文件============================================

    public RealmResults<UploadFile> getUploadFiles() {
        // All pending upload rows as live, unordered results, or null when getRealm() gives null.
        if (getRealm() == null) {
            return null;
        }
        return getRealm().where(UploadFile.class).findAll();
    }

    /**
     * Copies only file_name and file_path from each source into new rows with generated ids, so
     * any id or other field on the sources is ignored. The list is read later on the background
     * thread.
     */
    public void addUploadFiles(final ArrayList<UploadFile> files) {
        if (files == null || files.size() == 0) {
            return;
        }
        // The next id is read inside the write transaction, so it is based on rows committed
        // before this write starts. Example: with max id 7 and three files, the new ids are 8, 9
        // and 10. An empty table starts at 1.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                Number current_id = bgRealm.where(UploadFile.class).max("id");
                long next_id = 1L;
                if (current_id != null) {
                    next_id = current_id.longValue() + 1L;
                }
                final long finalNext_id = next_id;
                for (int i = 0; i < files.size(); i++) {
                    UploadFile sourceBean = files.get(i);
                    UploadFile uploadFileRealmModel = bgRealm.createObject(UploadFile.class, Long.valueOf((finalNext_id + i)));
                    uploadFileRealmModel.setFile_name(sourceBean.getFile_name());
                    uploadFileRealmModel.setFile_path(sourceBean.getFile_path());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "addUploadFiles success");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "addUploadFiles failed: " + error);
            }
        });
    }

    /**
     * Deletes every upload row whose file_name matches, not just the first one. Names are not the
     * key, so the same name can appear in several rows.
     */
    public void delUplaodFile(final String file_name) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                RealmResults<UploadFile> results = bgRealm.where(UploadFile.class).equalTo("file_name", file_name).findAll();
                Iterator<UploadFile> it = results.iterator();
                while (it.hasNext()) {
                    UploadFile uploadFileRealmModelr = it.next();
                    uploadFileRealmModelr.deleteFromRealm();
                }
            }
        });
    }

    // ========================================搜索历史=================================

    public RealmResults<SearchHistory> getSearchHistory() {
        // All search history, oldest first by time. Unlike most readers here, it does not check
        // getRealm() for null.
        return getRealm().where(SearchHistory.class).sort("time", Sort.ASCENDING).findAll();
    }

    /**
     * Adds a search term keyed by the term itself and stamps it with the current time in
     * milliseconds. When the term is already saved, createObject throws. The catch only logs, so
     * the old row keeps its original time, and the success log still runs.
     */
    public void addSearchHistory(final String name) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    SearchHistory searchHistory = realm.createObject(SearchHistory.class, name);
                    searchHistory.setTime(System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "addSearchHistory Exception");
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "addSearchHistory success");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "addSearchHistory failed: " + error);
            }
        });
    }

    /**
     * Removes the entry whose name equals the term. Nothing happens when the term is absent.
     */
    public void delSearchHistory(final String name) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SearchHistory searchHistory = realm.where(SearchHistory.class).equalTo("name", name).findFirst();
                if (searchHistory != null) {
                    searchHistory.deleteFromRealm();
                }
            }
        });
    }

    /**
     * Clears the search history by deleting the rows one at a time inside a single transaction.
     */
    public void delAllSearchHistory() {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<SearchHistory> results = realm.where(SearchHistory.class).findAll();
                for (SearchHistory searchHistory : results) {
                    searchHistory.deleteFromRealm();
                }
            }
        });
    }

    /**
     * Rows whose userID equals the argument, as live results in storage order.
     */
    public RealmResults<SearchHistory> getSearchItem(String userID) {
        return getRealm().where(SearchHistory.class).equalTo("userID", userID).findAll();
    }

    // ==========================================本地音乐==============================================

    public void insertMusicList(final List<LocalMusic> musics, final IOnDbSaveListener listener) {
        // Saves or replaces local music rows by primary key in one transaction, after copying the
        // input into a new list for copyToRealmOrUpdate. Any exception goes to onError, which
        // calls savFail. An empty list still reports saveSuccess, and a null list returns without
        // calling the listener.
        if (musics == null) {
            return;
        }
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                List<LocalMusic> datas = new ArrayList<>();
                datas.addAll(musics);
                bgRealm.copyToRealmOrUpdate(datas);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "insertMusicList success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "insertMusicList failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /**
     * All stored local music as live results, or null when getRealm() gives null.
     */
    public List<LocalMusic> getLocalMusicList() {
        if (getRealm() == null) {
            return null;
        }
        return getRealm().where(LocalMusic.class).findAll();
    }

    /**
     * Deletes every LocalMusic row. The MusicSetting row, including its last music id, is kept.
     */
    public void delAllLocalMusic(final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                bgRealm.where(LocalMusic.class).findAll().deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "delAllLocalMusic success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "delAllLocalMusic failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /**
     * Deletes the music row with the given id. A missing id is not an error and still reports
     * saveSuccess.
     */
    public void delLocalMusic(final long id, final IOnDbSaveListener listener) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                LocalMusic musicRealmModel = bgRealm.where(LocalMusic.class).equalTo("id",id).findFirst();
                if (musicRealmModel != null) {
                    musicRealmModel.deleteFromRealm();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "delLocalMusic success");
                if (listener != null) {
                    listener.saveSuccess();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "delLocalMusic failed: " + error);
                if (listener != null) {
                    listener.savFail();
                }
            }
        });
    }

    /**
     * Keeps one settings row. It updates the first row found, or creates one with primary key 1
     * when none exists, then copies the last music id, order type and volume. The argument is read
     * on the background thread and must not be null.
     */
    public void updateMusicSetting(final MusicSetting musicSetting) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                MusicSetting musicSettingRealmModel = bgRealm.where(MusicSetting.class).findFirst();
                if (musicSettingRealmModel != null) {
                    musicSettingRealmModel.setLastMusicId(musicSetting.getLastMusicId());
                    musicSettingRealmModel.setOrderType(musicSetting.getOrderType());
                    musicSettingRealmModel.setVolume(musicSetting.getVolume());
                } else {
                    musicSettingRealmModel = bgRealm.createObject(MusicSetting.class, 1);
                    musicSettingRealmModel.setLastMusicId(musicSetting.getLastMusicId());
                    musicSettingRealmModel.setOrderType(musicSetting.getOrderType());
                    musicSettingRealmModel.setVolume(musicSetting.getVolume());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "updateMusicSetting success");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "updateMusicSetting failed: " + error);
            }
        });
    }

    /**
     * The saved settings row as a live object, or null until an updateMusicSetting transaction has
     * committed.
     */
    public MusicSetting getMusicSetting() {
        return getRealm().where(MusicSetting.class).findFirst();
    }

    /**
     * Returns RealmManager's current instance. If fetching it throws, the database is set up on
     * the spot and the instance is fetched again. A second failure is not caught here and reaches
     * the caller.
     */
    public Realm getRealm() {
        Realm realm = null;
        try {
            realm = RealmManager.getRealmInstance();
        } catch (Exception e) {
            // The file name is "chat_", then the user id read at this moment, then ".realm",
            // stored in the app's database cache directory and opened with Migration. Each user id
            // therefore gets its own database file.
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
            // Runs only on this setup path, after init and before the first instance is returned.
            new MigrateDBFromSqlite().migrateDB();
            realm = RealmManager.getRealmInstance();
        }
        return realm;
    }

    /**
     * Closes whatever instance RealmManager currently returns. Unlike getRealm(), it does not set
     * the database up when fetching that instance throws.
     */
    public void close() {
        RealmManager.close(RealmManager.getRealmInstance());
    }

    /**
     * Returns the in-memory flag, which is false until setLoadingData changes it.
     */
    public boolean isLoadingData() {
        return isLoadingData;
    }

    /**
     * Plain assignment. No other method in this class writes the flag.
     */
    public void setLoadingData(boolean loadingData) {
        isLoadingData = loadingData;
    }
}
