/*
 * Shows the user's conversation list, read from the local ChatRepository, and keeps it in step
 * with new messages, profile changes, sort changes and deletions. onCreateView builds the list
 * view once and caches it. onActivityCreated then wires the announcement banner and requests its
 * content from the server. Rows are loaded by initView, either directly or through loadFinish, and
 * then paged in by getMoreChatMessage when scrolling stops at the bottom. The update and remove
 * methods edit one shared in-memory list in place, persist through ChatRepository where needed,
 * and then refresh the adapter, the empty view and the unread badge on MainActivity.
 */
package com.tencent.qcloud.timchat.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.adapter.LKConversationAdapter;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKConversation;
import com.pelvonor.chat.common.im.presenter.LKConversationPresenter;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Msg_top_ann;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the clear-all button and both parts of the announcement
 * banner; row clicks and long presses go through the LRecyclerViewAdapter listener instead.
 */
public class ConversationFragment extends BaseFragment implements View.OnClickListener{

    private final String TAG = "ConversationFragment";
    private View view;

    private ImageView conversation_loading_image;
    private RelativeLayout conversation_loading_layout;

    private RelativeLayout msg_top_notify;
    private TextView msg_top_notify_title;
    private ImageView msg_top_notify_close_btn;
    /**
     * Set only by showTopNotice for an announcement with a positive id; the banner click handler
     * reads its content and type id.
     */
    private Msg_top_ann msg_top_ann;

    /**
     * listView shows mLRecyclerViewAdapter, which wraps adapter to add the loading footer; data
     * changes are signalled on the inner adapter.
     */
    private LRecyclerView listView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LKConversationAdapter adapter;

    private RelativeLayout mErrorLayout;
    /**
     * Loading view inside the list footer, made visible only while getMoreChatMessage appends a
     * page.
     */
    private LinearLayout mLl_recyclerview_anim;

    /**
     * Source of the rows on screen. Its chat list may start out null, so onCreateView installs an
     * empty one before building the adapter, and later methods clear, add and remove on that same
     * list object rather than replacing it.
     */
    private LKConversation conversationList = new LKConversation();


    /**
     * Recreated on every onCreateView and stopped in onDestroyView.
     */
    private LKConversationPresenter presenter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findView();
        initTopNotice();
        notifyDataSetChanged();
    }

    private void findView() {
        // Without an inflated layout nothing is wired and the banner fields stay null.
        if (view != null) {
            view.findViewById(R.id.clear_all).setOnClickListener(this);
            msg_top_notify = (RelativeLayout) view.findViewById(R.id.msg_top_notify);
            msg_top_notify_title = (TextView) view.findViewById(R.id.msg_top_notify_title);
            msg_top_notify_close_btn = (ImageView) view.findViewById(R.id.msg_top_notify_close_btn);
            msg_top_notify.setOnClickListener(this);
            msg_top_notify_close_btn.setOnClickListener(this);
        }
    }

    private void initTopNotice() {
        // Requests user info under the msg_top_ann key and parses the whole reply as a User, of
        // which only the announcement is used.
        String url = ApiUtils.getApiUserInfo("msg_top_ann");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = JSON.parseObject(response.toString(), User.class);
                    showTopNotice(user);
                } catch (Exception e){
                    // Parse failures are only printed, leaving the banner as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors also leave the banner unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // 5000 ms initial timeout with up to 3 retries; with Volley's default backoff multiplier
        // of 1 the timeout doubles each attempt, giving 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showTopNotice(User user) {
        // A missing announcement or one with id 0 or below is ignored.
        if(user != null && user.getMsg_top_ann() != null && user.getMsg_top_ann().getId()>0){
            msg_top_ann = user.getMsg_top_ann();
            int user_id = PreferenceManager.getInstance().getUserId();
            // Storing the id before the check means the close button later refers to exactly this
            // announcement for this user.
            PreferenceManager.getInstance().setMsgTopNotifyId(user_id, user.getMsg_top_ann().getId());
            //如果显示内容发生变化则再次显示通知
            if(PreferenceManager.getInstance().getMsgTopNotifyVisibility(user_id, PreferenceManager
                    .getInstance().getMsgTopNotifyId(user_id))) {
                msg_top_notify.setVisibility(View.VISIBLE);
                msg_top_notify_title.setText(user.getMsg_top_ann().getContent());
            }
        }
    }

    private void notifyDataSetChanged() {
        // Depends on adapter, which only onCreateView creates.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so the list, adapter and footer are
        // built once while presenter and the loading state below are set up on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_conversation, container, false);

            View title_layout = view.findViewById(R.id.rl_title);
            // From API 19 the title bar is pushed down by the status bar height; the cast requires
            // its parent to be a LinearLayout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title_layout.getLayoutParams();
                params.setMargins(0, ScreenUtil.getStatusBarHeight(getActivity()), 0, 0);
                title_layout.setLayoutParams(params);
            }

            conversation_loading_layout = (RelativeLayout) view.findViewById(R.id.conversation_loading_layout);
            conversation_loading_image = (ImageView) view.findViewById(R.id.conversation_loading_image);

            listView = (LRecyclerView) view.findViewById(R.id.list);
            // Gives the adapter a real list to hold, since conversationList starts without one.
            if (conversationList.getChat_list() == null) {
                LKConversation.ChatListBean list = new LKConversation.ChatListBean();
                list.setList(new ArrayList<>());
                conversationList.setChat_list(list);
            }
            adapter = new LKConversationAdapter(getActivity(), R.layout.item_conversation, conversationList
                    .getChat_list()
                    .getList());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            listView.setLayoutManager(layoutManager);

            // Turning off change animations stops notifyItemChanged from cross-fading a row when
            // only its text or badge changes; the cast needs the list's default item animator.
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) listView.getItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
            itemAnimator.setChangeDuration(0);
            listView.setHasFixedSize(true);
            mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
            listView.setAdapter(mLRecyclerViewAdapter);
            // Positions are used directly as indexes into the conversation list.
            mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    enterChatActivity(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    menuItemSelected(position);
                }
            });
            // Pull-to-refresh is off; further rows arrive only through the bottom-of-list check
            // below.
            listView.setPullRefreshEnabled(false);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // load the next page once scrolling stops at the bottom
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !listView.canScrollVertically(1)) {

                        getMoreChatMessage();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            // Footer holding the paging indicator; it is added once, together with the rest of the
            // cached view.
            View footerView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
            mLl_recyclerview_anim = (LinearLayout) footerView.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(footerView);
            mErrorLayout = (RelativeLayout) view.findViewById(R.id.new_error_rl);

        }

        presenter = new LKConversationPresenter(this);

        // When isLoadingData returns true the list is filled and the badge set at once with the
        // placeholder hidden; otherwise the placeholder animation runs until loadFinish stops it.
        if (ChatRepository.getInstance().isLoadingData()) {
            initView();
            updateUnread();
            conversation_loading_layout.setVisibility(View.GONE);
        } else {
            conversation_loading_layout.setVisibility(View.VISIBLE);
            // loading_img_anim must be an AnimationDrawable for the cast below.
            conversation_loading_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable
                    .loading_img_anim));
            AnimationDrawable ad = (AnimationDrawable) conversation_loading_image.getDrawable();
            ad.start();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reloads from scratch: clears the list in place, refills it with what
     * getChatMesageListByOrder(500) returns, updates the empty view, then notifies the adapter and
     * hides PopLoading through updateCompleted. Does nothing if the chat list is missing.
     */
    public void initView() {
        if (conversationList != null && conversationList.getChat_list() != null && conversationList
                .getChat_list().getList() != null) {
            conversationList.getChat_list().getList().clear();
            List<LKChatMessage>
                    mCollection = ChatRepository.getInstance().getChatMesageListByOrder(500);
            if (!mCollection.isEmpty()) {
                conversationList.getChat_list().getList().addAll(mCollection);
            }
            setErrorView();
            updateCompleted();
        }
    }

    /**
     * Matches rows by uid: an existing row takes the new values and may move, through
     * updateNewMessage, while an unknown uid becomes a new row through addNewMessage. The empty
     * view is rechecked in both cases; null input changes nothing.
     */
    public void updateMessage(LKChatMessage lkChatMessage) {
        if (lkChatMessage == null) {
            return;
        }
        for (LKChatMessage bean : conversationList.getChat_list().getList()) {
            if (bean.getUid() == lkChatMessage.getUid()) {
                updateNewMessage(lkChatMessage, bean);
                setErrorView();
                return;
            }
        }
        addNewMessage(lkChatMessage);
        setErrorView();
    }

    /**
     * Swaps the list for the error layout when no conversations remain, and back as soon as any
     * row exists.
     */
    private void setErrorView() {
        if (conversationList.getChat_list().getList().isEmpty()) {
            listView.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * data is read as uid, field key, value, so at least three entries are needed; for example
     * {"42", "nickname", "new name"} renames the row with uid 42. Only the first matching row
     * changes and only it is redrawn; an unknown key still redraws it, an unknown uid does
     * nothing.
     */
    public void updateMessageInfo(String[] data) {
        if (data == null || data.length <= 2) {
            return;
        }
        for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
            // data[0] is parsed for each row compared and must be a valid long, or Long.parseLong
            // throws NumberFormatException.
            if (conversationList.getChat_list().getList().get(i).getUid() == Long.parseLong(data[0])) {
                if (data[1].equals("avator")) {
                    conversationList.getChat_list().getList().get(i).setAvatar(data[2]);
                } else if (data[1].equals("nickname")) {
                    conversationList.getChat_list().getList().get(i).setNickname(data[2]);
                } else if (data[1].equals("unread")) {
                    // Also refreshes the MainActivity badge, which is summed from the repository.
                    conversationList.getChat_list().getList().get(i).setUnreads(0);
                    updateUnread();
                } else if (data[1].equals("remove")) {
                    // Keeps the row but blanks its time, preview and unread count.
                    conversationList.getChat_list().getList().get(i).setLast_time(0);
                    conversationList.getChat_list().getList().get(i).getLast_msg().setContent("");
                    conversationList.getChat_list().getList().get(i).setUnreads(0);
                    updateUnread();
                } else if (data[1].equals("draft")) {
                    // An empty draft restores the preview from the last stored message for that
                    // uid.
                    if (!StringUtil.isEmpty(data[2])) {
                        conversationList.getChat_list().getList().get(i).getLast_msg().setDraft(data[2]);
                    } else {
                        conversationList.getChat_list().getList().get(i).getLast_msg().setDraft(null);
                        conversationList.getChat_list().getList().get(i).getLast_msg().setContent
                                (ChatRepository.getInstance().getChatMessageLastMessage(Long.parseLong(data
                                        [0])));
                    }
                }
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Rows with can_sort false go to index 0. Other rows go before the first row whose sort is 0,
     * after every leading row with a non-zero sort: with sorts [1, 1, 0, 0] position ends at 2,
     * and if no row has sort 0 the new row is appended.
     */
    private void addNewMessage(LKChatMessage lkChatMessage) {
        if (lkChatMessage == null) {
            return;
        }
        if (!lkChatMessage.isCan_sort()) {
            conversationList.getChat_list().getList().add(0, lkChatMessage);
            adapter.notifyDataSetChanged();
        } else {
            // insert after the pinned conversations
            int position = 0;
            for (LKChatMessage l : conversationList.getChat_list().getList()) {
                if (l.getSort() == 0) {
                    break;
                }
                position++;
            }
            conversationList.getChat_list().getList().add(position, lkChatMessage);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies unreads, preview, last time and updated_at onto the existing row at once, then saves
     * it; reordering happens only in the save callback. If the save fails the row shows the new
     * values but keeps its place.
     */
    private void updateNewMessage(final LKChatMessage lkChatMessage, final LKChatMessage bean) {

        // Captured before the overwrite so the callback can tell whether updated_at moved forward.
        final long updated_at_old = bean.getUpdated_at();

        bean.setUnreads(lkChatMessage.getUnreads());
        bean.getLast_msg().setContent(lkChatMessage.getLast_msg().getContent());
        bean.setLast_time(lkChatMessage.getLast_time());
        bean.setUpdated_at(lkChatMessage.getUpdated_at());

        ChatRepository.getInstance().updateChatMessageById(bean, -1, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                if (bean.getUpdated_at() <= updated_at_old) {
                    //这里我们使用updateChatMessageById所以首先数据库里面的数据要是最新的才可以
                    return;
                }

                // Takes the row out before re-inserting it so it does not appear twice.
                for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
                    if (bean.getUid() == conversationList.getChat_list().getList().get(i).getUid()) {
                        conversationList.getChat_list().getList().remove(i);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }

                if (conversationList.getChat_list().getList().size() == 0) {
                    conversationList.getChat_list().getList().add(bean);
                    adapter.notifyDataSetChanged();

                } else {
                    // Rows with a positive sort go to the top: index 0, or index 1 when the
                    // current first row has can_sort false, which keeps that row first. Rows with
                    // sort 0 go before the first sort-0 row or at the end; with remaining sorts
                    // [1, 0, 0] such a row lands at index 1.
                    if (bean.getSort() > 0) {
                        if (bean.isCan_sort()) {
                            if (conversationList.getChat_list().getList().size() > 0) {
                                if (!conversationList.getChat_list().getList().get(0).isCan_sort()) {
                                    conversationList.getChat_list().getList().add(1, bean);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    conversationList.getChat_list().getList().add(0, bean);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            conversationList.getChat_list().getList().add(0, bean);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        for (int i = 0; i < conversationList.getChat_list().getList().size(); i++) {
                            if (conversationList.getChat_list().getList().get(i).getSort() == 0) {
                                conversationList.getChat_list().getList().add(i, bean);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        conversationList.getChat_list().getList().add(bean);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void savFail() {
            }
        });
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Also hides the shared PopLoading dialog for the current activity.
     */
    public void updateCompleted() {
        refresh();
        PopLoading.getInstance().hide(getActivity());
    }

    private void clearAllConversation() {
        // Only asks for confirmation; the clearing itself is left to presenter.removeALLMessage.
        PopConfirmView.getInstance().setText(getContext().getString(R.string.clear_confirm)).setTitle(getContext
                ().getString(R.string.clear_title))
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (conversationList == null) {
                            return;
                        }
                        presenter.removeALLMessage(getActivity());
                    }
                }).show(getContext());
    }

    /**
     * Starts two repository deletions back to back: delChatMessageById removes the conversation
     * entry and, on success, the in-memory row; delMessage removes stored messages for the uid and
     * then only refreshes the badge and list. Each callback reports its own result.
     */
    public void removeMessage(final long uid) {
        // While the in-memory list is empty no deletion is started at all.
        if (conversationList.getChat_list() == null || conversationList.getChat_list().getList().size() == 0) {
            return;
        }

        ChatRepository.getInstance().delChatMessageById(uid, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                // Breaking right after remove keeps the for-each iterator from taking another
                // step, which would throw ConcurrentModificationException.
                for (LKChatMessage bean : conversationList.getChat_list().getList()) {
                    if (bean.getUid() == uid) {
                        conversationList.getChat_list().getList().remove(bean);
                        break;
                    }
                }
                updateUnread();
                setErrorView();
                refresh();
                ToastUtils.getInstance().showToast(getActivity(), "删除成功");
            }

            @Override
            public void savFail() {
                ToastUtils.getInstance().showToast(getActivity(), "删除失败，请稍后再试");
                Log.e("ConversationFragment", "  removeMessage delChatMessageById savFail");
            }
        });

        ChatRepository.getInstance().delMessage(uid, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                updateUnread();
                refresh();
            }

            @Override
            public void savFail() {
                ToastUtils.getInstance().showToast(getActivity(), "删除失败，请稍后再试");
                Log.e("ConversationFragment", "  removeMessage delMessage savFail");
            }
        });
    }

    /**
     * Like removeMessage, starts two independent deletions: all conversation entries, whose
     * success clears the list and resets the views and badge, and all stored messages, whose
     * success does nothing here. Returns without touching storage if the list is already empty.
     */
    public void removeALLMessage() {

        if (conversationList.getChat_list().getList().size() == 0) {
            return;
        }

        ChatRepository.getInstance().delAllChatMessage(new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                conversationList.getChat_list().getList().clear();
                updateUnread();
                setErrorView();
                refresh();
                ToastUtils.getInstance().showToast(getActivity(), "删除成功");
            }

            @Override
            public void savFail() {
                ToastUtils.getInstance().showToast(getActivity(), "删除失败，请稍后再试");
                Log.e("ConversationFragment", "  removeALLMessage delAllChatMessage savFail");
            }
        });

        ChatRepository.getInstance().delAllMessage(new IOnDbSaveListener() {
            @Override
            public void savFail() {
                Log.e("ConversationFragment", "  removeALLMessage delAllMessage savFail");
            }

            @Override
            public void saveSuccess() {

            }
        });
    }


    /**
     * Only a MainActivity host receives the total; in any other host the badge is left alone.
     */
    private void updateUnread() {
        Log.e("信息", "5");
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMsgUnread(getUnreadCount());
        }
    }


    /**
     * Sums unreads over what getChatMesageListByUnread returns rather than over the rows on
     * screen; for example unread counts 3 and 5 give 8, and a null result gives 0.
     */
    private int getUnreadCount() {
        int count = 0;
        for (LKChatMessage message : conversationList.getChat_list().getList()) {
        }

        List<com.pelvonor.chat.db.models.LKChatMessage> unreadChats = ChatRepository.getInstance().getChatMesageListByUnread();
        if (unreadChats != null) {
            for (com.pelvonor.chat.db.models.LKChatMessage m : unreadChats) {
                count += m.getUnreads();
            }
        }
        return count;
    }

    /**
     * Opens the chat with the uid as a string plus nickname and avatar; the guard handles only an
     * empty list.
     */
    private void enterChatActivity(int position) {
        if (conversationList.getChat_list().getList() == null || conversationList.getChat_list().getList().size
                () == 0) {
            return;
        }
        LKChatMessage bean = conversationList.getChat_list().getList().get(position);
        ChatActivity.navToChat(getActivity(), String.valueOf(bean.getUid()), bean.getNickname(), bean.getAvatar());
    }

    /**
     * Long-press menu; rows with can_sort false get none. The first item toggles the sort: a row
     * with sort 0 shows the conversation_top label and sends 1, any other sort shows
     * conversation_top_no and sends 0. The second deletes through the presenter.
     */
    private void menuItemSelected(int position) {
        if (conversationList.getChat_list().getList() == null || conversationList.getChat_list().getList().size
                () == 0) {
            return;
        }

        final LKChatMessage lkChatMessage = conversationList.getChat_list().getList().get(position);

        if (!lkChatMessage.isCan_sort()) {
            return;
        }

        PopMenuView menu = PopMenuView.getInstance();
        menu.addMenu(lkChatMessage.getSort() == 0 ? this.getActivity().getString(R.string
                .conversation_top) : this.getActivity().getString(R.string.conversation_top_no), new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.setChatSort(getActivity(), lkChatMessage.getSort() == 0 ? 1 : 0, lkChatMessage
                                    .getUid(), lkChatMessage);
                        }
                    }
                });
        menu.addMenu(this.getActivity().getString(R.string.conversation_del), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.removeMessage(getActivity(), lkChatMessage.getUid());
                }
            }
        });
        menu.addCancelMenu();
        menu.show(this.getActivity());
    }

    /**
     * Pages by passing the updated_at of the last row and 500 to getChatListByTimeOrder. Rows the
     * list already contains are skipped, so a scroll that brings nothing new triggers no refresh;
     * with an empty list it returns at once, so paging only follows rows that initView loaded.
     */
    private void getMoreChatMessage() {
        if (conversationList.getChat_list() == null || conversationList.getChat_list().getList() == null ||
                conversationList.getChat_list().getList().size() == 0) {
            return;
        }
        List<LKChatMessage> list = conversationList.getChat_list().getList();

        List<LKChatMessage>
                messages = ChatRepository.getInstance()
                .getChatListByTimeOrder(list.get(list.size() - 1).getUpdated_at(), 500);
        if (!messages.isEmpty() && messages.size() != 0) {
            int size = conversationList.getChat_list().getList().size();
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            for (LKChatMessage m : messages) {
                if (!conversationList.getChat_list().getList().contains(m)) {
                    conversationList.getChat_list().getList().add(m);
                }
            }
            // Redraws only when rows were appended; for example 500 rows plus 3 new ones gives 503
            // and a refresh.
            if (size != conversationList.getChat_list().getList().size()) {
                //当再次获取离线数据后里面的数据拥有偏移量
                refresh();
                setErrorView();
                updateUnread();
            }
            mLl_recyclerview_anim.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the placeholder started in onCreateView, then loads the rows and badge as the direct
     * path does.
     */
    public void loadFinish() {
        if (conversation_loading_image.getDrawable() != null) {
            AnimationDrawable ad = (AnimationDrawable) conversation_loading_image.getDrawable();
            ad.stop();
        }
        conversation_loading_layout.setVisibility(View.GONE);
        initView();
        updateUnread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view stays in the field, and the next onCreateView makes a new presenter.
        presenter.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clear_all:
                clearAllConversation();
                break;
            case R.id.msg_top_notify:
                // The announcement content becomes the page title and its type id is passed as the
                // URL.
                MyWebView.getInstance().setTitle(msg_top_ann.getContent()).setUrl(msg_top_ann.getType_id()).show
                        (getActivity());
                break;
            case R.id.msg_top_notify_close_btn:
                // Records visibility false for the current announcement id of this user, the same
                // pair showTopNotice checks before showing the banner.
                int user_id = PreferenceManager.getInstance().getUserId();
                PreferenceManager.getInstance().setMsgTopNotifyVisibility(user_id, PreferenceManager.getInstance()
                        .getMsgTopNotifyId(user_id), false);
                msg_top_notify.setVisibility(View.GONE);
                break;
        }
    }
}
