/*
 * Runs a one-to-one chat screen for the peer whose id arrives in the intent. readIntent resolves
 * the numeric uid and fills a missing name or avatar from the stored conversation row. start then
 * creates the presenter, calls getLocalMessage and getOfflineMessage, restores the draft, and
 * sends server requests for the peer's profile and for the user's coins and background. The
 * presenter answers through the LKChatView methods, which merge messages into messageList without
 * duplicates, sort it by time and refresh the ChatAdapter that shares the list. onPause stores the
 * draft and drops a recording in progress.
 */
package com.tencent.qcloud.timchat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKChatView;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.IInterface.LKMessageType;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageFactory;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LKMessageSend;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.im.presenter.LKChatPresenter;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.GiftPopwindow;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.PrivateVideoAction;
import com.tencent.qcloud.timchat.model.StaffPhotoAction;
import com.tencent.qcloud.timchat.utils.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * The private chat with one user (identify = the peer's uid): history from the database and the
 * server, paid text, voice, pictures, private photos and videos, gifts, calls, typing and read
 * state, and the chosen chat background.
 */
public class ChatActivity extends BaseActivity implements LKChatView, View.OnClickListener {

    private static final String TAG = "ChatActivity";
    /**
     * Request code for the private-photo picker. onActivityResult handles it here and forwards
     * every other code to privateVideoAction.
     */
    private static final int GET_REMOTE_PHOTO = 120;
    /**
     * Request code passed with the microphone permission prompt from startSendVoice.
     */
    private static final int REQUEST_RECORD_AUDIO = 121;

    private String identify;
    private String nickname;
    private String avatar;
    /**
     * Numeric form of identify, 0 when identify is not a number. With 0, the peer profile request,
     * typing signals, private photos and draft saving are all skipped.
     */
    private long uid;

    private LKChatPresenter presenter;
    /**
     * Also the backing list of the ChatAdapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private final List<Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;
    private ListView listView;
    private EditText input;
    private TextView title, typing, coinsView, btnSend, btnTalk;
    private ImageView background;
    private View morePanel;
    private boolean isVoiceMode;
    /**
     * Gate for paging older history. It closes when the scroll listener sends a request and
     * reopens when a non-empty page arrives or through setIsLoadMore.
     */
    private boolean isLoadMore = true;
    private long coins;
    /**
     * Time of the last typing signal. It is 0 until the first one, so the first keystroke always
     * sends.
     */
    private long lastTypingSent;
    private User user;

    private StaffPhotoAction staffPhotoAction;
    private PrivateVideoAction privateVideoAction;
    private UploadProgressCallBack uploadProgressCallBack;

    /**
     * Non-null only while a voice message is being recorded; endSendVoice and cancelSendVoice use
     * it to tell whether there is anything to finish.
     */
    private MediaRecorder recorder;
    private String recordPath;
    private long recordStart;

    /**
     * Created with the activity; it schedules hideTyping, and onDestroy drops its pending
     * callbacks.
     */
    private final Handler handler = new Handler();
    private final Runnable hideTyping = new Runnable() {
        @Override
        public void run() {
            typing.setVisibility(View.GONE);
        }
    };

    /**
     * Progress of a private photo or video being uploaded in this chat.
     */
    public interface UploadProgressCallBack {
        void onUploadProgressCallBack(long writtenBytes, long totalBytes);
    }

    public static void navToChat(Context context, String identify, String nickname, String avatar) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("nickname", nickname);
        intent.putExtra("avatar", avatar);
        // Starting an activity from a non-activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Name and avatar are taken from the stored conversation row, and from the server later.
     */
    public static void navToChat(Context context, String identify) {
        navToChat(context, identify, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Must run before start, which uses uid, nickname and the User built here.
        readIntent(getIntent());
        initViews();
        start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newIdentify = intent.getStringExtra("identify");
        // An intent for the same peer, or one without an id, leaves the open chat untouched.
        if (newIdentify != null && !newIdentify.equals(identify)) {
            // The old presenter is stopped before identify changes. The intent is then stored so
            // getIntent reflects the new peer, and the old messages are cleared before start loads
            // the new ones.
            presenter.stop();
            setIntent(intent);
            readIntent(intent);
            messageList.clear();
            adapter.notifyDataSetChanged();
            start();
        }
    }

    private void readIntent(Intent intent) {
        identify = intent.getStringExtra("identify");
        nickname = intent.getStringExtra("nickname");
        avatar = intent.getStringExtra("avatar");
        try {
            // For example "10086" gives 10086, while null or "abc" throws and leaves uid at 0.
            uid = Long.parseLong(identify);
        } catch (Exception e) {
            uid = 0;
        }
        // Only the missing values are taken from the stored conversation row; values passed in the
        // intent win.
        if (nickname == null || avatar == null) {
            com.pelvonor.chat.db.models.LKChatMessage row = ChatRepository.getInstance().queryChatMessage(uid);
            if (row != null) {
                if (nickname == null) nickname = row.getNickname();
                if (avatar == null) avatar = row.getAvatar();
            }
        }
        user = new User();
        user.setUid((int) uid);
        user.setNickname(nickname);
        user.setAvatar(avatar);
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.chat_title);
        typing = (TextView) findViewById(R.id.chat_typing);
        coinsView = (TextView) findViewById(R.id.chat_coins);
        background = (ImageView) findViewById(R.id.chat_background);
        listView = (ListView) findViewById(R.id.chat_list);
        input = (EditText) findViewById(R.id.chat_input);
        btnSend = (TextView) findViewById(R.id.chat_send);
        btnTalk = (TextView) findViewById(R.id.chat_voice_talk);
        morePanel = findViewById(R.id.chat_more_panel);

        adapter = new ChatAdapter(this, R.layout.item_message, messageList);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reaching the top once scrolling settles asks for one older page. The gate then
                // closes, so further idle events near the top send nothing until showMessage(list)
                // reopens it. An empty list never pages, as there is no oldest message to page
                // from.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && isLoadMore && !messageList.isEmpty()) {
                    isLoadMore = false;
                    presenter.getMoreMessage(uid, messageList);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        findViewById(R.id.chat_back).setOnClickListener(this);
        findViewById(R.id.chat_menu).setOnClickListener(this);
        findViewById(R.id.chat_voice).setOnClickListener(this);
        findViewById(R.id.chat_more).setOnClickListener(this);
        findViewById(R.id.chat_picture).setOnClickListener(this);
        findViewById(R.id.chat_private_photo).setOnClickListener(this);
        findViewById(R.id.chat_private_video).setOnClickListener(this);
        findViewById(R.id.chat_gift).setOnClickListener(this);
        findViewById(R.id.chat_voice_call).setOnClickListener(this);
        findViewById(R.id.chat_video_call).setOnClickListener(this);
        findViewById(R.id.chat_help).setOnClickListener(this);
        btnSend.setOnClickListener(this);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every non-empty change asks to send a typing signal; sending() itself limits how
                // often one goes out.
                if (s.length() > 0) {
                    sending();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnTalk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press starts recording and release sends it. Releasing with the finger above the
                // button's top edge (negative y), or a cancelled gesture, throws the recording
                // away. Returning true keeps the rest of the gesture on this button.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnTalk.setText(R.string.chat_release_send);
                        startSendVoice();
                        break;
                    case MotionEvent.ACTION_UP:
                        btnTalk.setText(R.string.chat_press_talk);
                        if (event.getY() < 0) {
                            cancelSendVoice();
                        } else {
                            endSendVoice();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        btnTalk.setText(R.string.chat_press_talk);
                        cancelSendVoice();
                        break;
                }
                return true;
            }
        });
    }

    private void start() {
        // Falls back to the raw id when no name is known yet; loadPeerInfo may replace it later.
        title.setText(nickname != null ? nickname : identify);
        staffPhotoAction = new StaffPhotoAction(this, user);
        privateVideoAction = new PrivateVideoAction(this, user);
        // A new presenter for each peer; onNewIntent stops the previous one before calling start
        // again.
        presenter = new LKChatPresenter(this, this, identify);
        // Reopened so a new peer can page its history.
        isLoadMore = true;
        presenter.getLocalMessage(uid);
        presenter.getOfflineMessage(uid);
        String draft = ChatRepository.getInstance().getChatMessageDraft(uid);
        if (draft != null) {
            input.setText(draft);
        }
        loadPeerInfo();
        refreshCoinsMoneyHeartView();
    }

    @Override
    public String getIdentify() {
        return identify;
    }

    /**
     * Lets code outside this class open or close the paging gate.
     */
    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void setUploadProgressCallBack(UploadProgressCallBack uploadProgressCallBack) {
        this.uploadProgressCallBack = uploadProgressCallBack;
    }

    @Override
    protected void refreshFileUploadProgressReceive(Context context, Intent intent) {
        super.refreshFileUploadProgressReceive(context, intent);
        // Progress arrives by broadcast with currentSize and totalSize extras, each 0 when
        // missing, and goes to whichever callback was set last.
        if (uploadProgressCallBack != null) {
            uploadProgressCallBack.onUploadProgressCallBack(intent.getLongExtra("currentSize", 0), intent.getLongExtra("totalSize", 0));
        }
    }

    @Override
    protected void refreshCoinsMsgReceive(Context context, Intent intent) {
        super.refreshCoinsMsgReceive(context, intent);
        // Only a balance broadcast for the signed-in user counts; a missing coins value keeps the
        // current one.
        if (intent.hasExtra("coins") && intent.getLongExtra("uid", 0) == PreferenceManager.getInstance().getUserId()) {
            coins = intent.getLongExtra("coins", coins);
            coinsView.setText(getString(R.string.chat_coins, coins));
        }
    }

    // ------------------------------------------------------------------ LKChatView

    @Override
    public void showMessage(LKMessage message) {
        // A null message means only redraw the list.
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Messages belonging to other conversations arrive here too and are dropped.
        if (message.getMsg_uid() != uid) {
            return;
        }
        // A typing signal from the peer shows the indicator for five seconds, and each new one
        // restarts that timer. Typing signals never enter the list.
        if (message.getMsg_type() == LKMessageType.typing) {
            if (message.getFrom_uid() == uid) {
                typing.setVisibility(View.VISIBLE);
                handler.removeCallbacks(hideTyping);
                handler.postDelayed(hideTyping, 5000);
            }
            return;
        }
        // Every type whose value lies between user_gift_log and notice, inclusive, only triggers a
        // balance refresh and adds no row.
        if (message.getMsg_type() >= LKMessageType.user_gift_log && message.getMsg_type() <= LKMessageType.notice) {
            refreshCoinsMoneyHeartView();
            return;
        }
        // A duplicate is not added again, but the list is still redrawn so the held rows show
        // their current state.
        if (!addMessage(message)) {
            adapter.notifyDataSetChanged();
            return;
        }
        sortMessages();
        adapter.notifyDataSetChanged();
        scrollToBttom();
        // A new message from the peer ends its typing indicator and marks the conversation read.
        if (message.getFrom_uid() == uid) {
            typing.setVisibility(View.GONE);
            presenter.readMessageByUid(this, uid);
        }
    }

    @Override
    public void showMessage(List<LKMessage> messages, boolean addLast) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Timestamp of the oldest row before merging, or Long.MAX_VALUE when the list is empty.
        long firstTime = messageList.isEmpty() ? Long.MAX_VALUE : messageList.get(0).getMessage().getTimestamp();
        int older = 0;
        for (LKMessage message : messages) {
            // Counts the newly added messages older than that row; after sorting they sit above
            // it.
            if (addMessage(message) && message.getTimestamp() < firstTime) {
                older++;
            }
        }
        sortMessages();
        adapter.notifyDataSetChanged();
        // Selecting index older keeps the previous top row in place. Example: the top row is at
        // t=5000 and a page brings 20 new, earlier messages; after sorting that row is at index
        // 20, which is selected. If the list was empty before, or nothing older arrived, the view
        // jumps to the bottom.
        if (firstTime != Long.MAX_VALUE && older > 0) {
            listView.setSelection(older);
        } else {
            scrollToBttom();
        }
        // Reached only for a non-empty page. An empty page returns above with the gate still
        // closed, so scroll paging stops unless setIsLoadMore reopens it.
        isLoadMore = true;
    }

    @Override
    public void showFirstMessage(List<LKMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Same merging as for a page, but the view always ends at the newest message.
        for (LKMessage message : messages) {
            addMessage(message);
        }
        sortMessages();
        adapter.notifyDataSetChanged();
        scrollToBttom();
    }

    /**
     * Adds the message unless the list already holds it (same object or same server id).
     */
    private boolean addMessage(LKMessage message) {
        if (message.getMsg_type() == LKMessageType.typing) {
            return false;
        }
        // Linear scan: a message counts as held if it is the same object or shares a non-empty
        // server id. Messages without a server id are matched only by identity.
        for (Message item : messageList) {
            LKMessage m = item.getMessage();
            if (m == message) {
                return false;
            }
            if (!TextUtils.isEmpty(m.getServer_msg_id()) && m.getServer_msg_id().equals(message.getServer_msg_id())) {
                return false;
            }
        }
        // The factory wraps the raw message in the display Message for its type.
        messageList.add((Message) LKMessageFactory.getMessage(message));
        return true;
    }

    private void sortMessages() {
        // Oldest first. A message still sending with timestamp 0 is treated as newest, so it stays
        // at the bottom. Collections.sort is stable, so equal times keep insertion order; for
        // example, times 300, 0 (sending) and 100 end as 100, 300, then the sending one.
        Collections.sort(messageList, new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                long t1 = o1.getMessage().getTimestamp();
                long t2 = o2.getMessage().getTimestamp();
                if (o1.getMessage().getState() == LKMessageStatus.Sending && t1 == 0) t1 = Long.MAX_VALUE;
                if (o2.getMessage().getState() == LKMessageStatus.Sending && t2 == 0) t2 = Long.MAX_VALUE;
                return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
            }
        });
    }

    @Override
    public void deleteMessage() {
        // The screen empties at once; the conversation row's last message is recomputed only after
        // the stored messages are deleted.
        messageList.clear();
        adapter.notifyDataSetChanged();
        ChatRepository.getInstance().delMessage(uid, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                ChatRepository.getInstance().updateChatMessageLastMessageById(uid);
            }

            @Override
            public void savFail() {
            }
        });
    }

    @Override
    public void clearAllMessage() {
        // Empties the screen only; stored messages are untouched.
        messageList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setInputText(String text) {
        input.setText(text);
        // Puts the cursor after the inserted text.
        input.setSelection(input.getText().length());
    }

    @Override
    public void readMessage(final long peer) {
        // The unread counts are refreshed once the stored row holds 0.
        ChatRepository.getInstance().updateChatMessageUnreadsById(peer, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                // Broadcast with the peer uid and read=true once the stored unread count has been
                // updated.
                Intent intent = new Intent();
                intent.setAction("com.quezhao.huakui.action_refresh_unread");
                intent.putExtra("uid", peer);
                intent.putExtra("read", true);
                MyApplication.applicationContext.sendBroadcast(intent);
            }

            @Override
            public void savFail() {
            }
        });
    }

    @Override
    public void startSendVoice() {
        // Without the permission, only the prompt is shown and nothing records; the user has to
        // press again after granting it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        try {
            // Written to the app cache as AAC in an ADTS stream, named by the current time in
            // milliseconds.
            recordPath = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            // Taken after recording has begun; endSendVoice measures the length from it.
            recordStart = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure the recorder is released and left null, so the following
            // release of the button does nothing.
            releaseRecorder();
        }
    }

    @Override
    public void endSendVoice() {
        if (recorder == null) {
            return;
        }
        // Whole seconds, rounded down: 1900 ms gives 1 and is sent, while 900 ms gives 0, shows
        // the too-short notice and deletes the file.
        long duration = (System.currentTimeMillis() - recordStart) / 1000;
        // The recorder is stopped before the file is sent or deleted, which finishes writing it.
        releaseRecorder();
        if (duration < 1) {
            ToastUtils.getInstance().showToast(this, getString(R.string.chat_audio_too_short));
            new File(recordPath).delete();
            return;
        }
        // The presenter gets the length in seconds and the file path, together with the name and
        // avatar held for this chat and the peer id.
        presenter.sendMessage(nickname, avatar, duration, recordPath, (int) uid);
    }

    @Override
    public void cancelSendVoice() {
        if (recorder == null) {
            return;
        }
        releaseRecorder();
        if (recordPath != null) {
            new File(recordPath).delete();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            try {
                // stop throws when no audio was captured, for example after a very short press.
                // The error is only logged, so release always runs.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void scrollToBttom() {
        // An empty list has nothing to select.
        if (adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    /**
     * The user's coins, under the title, and the chat background.
     */
    @Override
    public void refreshCoinsMoneyHeartView() {
        // Asks only for the coins and chat_background fields; a JsonObjectRequest with a null body
        // sends a GET.
        String url = ApiUtils.getApiUserInfo("coins|chat_background");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Each field is applied only when present: without coins the shown balance stays,
                // and an empty background keeps the current image.
                if (response.has("coins")) {
                    coins = response.optLong("coins");
                    coinsView.setText(getString(R.string.chat_coins, coins));
                }
                String bg = response.optString("chat_background", "");
                if (!bg.isEmpty()) {
                    OtherUtils.displayImage(ChatActivity.this, OtherUtils.getFileUrl(bg), background);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5 second timeout with up to 3 retries; failures are ignored and the screen keeps its old
        // values.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void loadPeerInfo() {
        // No profile request without a numeric peer id.
        if (uid == 0) {
            return;
        }
        String url = ApiUtils.getApiUserInfo("uid|nickname|avatar|relation_score&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Empty values keep what readIntent found; new ones also update the shared User
                // object and the title.
                String name = response.optString("nickname", "");
                if (!name.isEmpty()) {
                    nickname = name;
                    user.setNickname(name);
                    title.setText(name);
                }
                String face = response.optString("avatar", "");
                if (!face.isEmpty()) {
                    avatar = face;
                    user.setAvatar(face);
                }
                TextView heart = (TextView) findViewById(R.id.chat_heart);
                // relation_score defaults to 0 when absent.
                heart.setText(getString(R.string.chat_heart, response.optInt("relation_score")));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void selectedBG(boolean selected) {
        // Shows or hides the panel toggled by the more button.
        morePanel.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void questMessageRead() {
        // Marks the conversation read through the presenter, as happens when a peer message
        // arrives.
        presenter.readMessageByUid(this, uid);
    }

    @Override
    public void sendAVChatVoice() {
        // Calls go through the shared AVChatController, tagged as started from the chat screen.
        AVChatController.getInstance().startAudioChat(this, identify, CreateInType.CHAT_ACTIVITY.getValue(), null);
    }

    @Override
    public void sendAVChatVideo() {
        AVChatController.getInstance().startVideoChat(this, identify, CreateInType.CHAT_ACTIVITY.getValue(), null);
    }

    @Override
    public void sendPrivateVideo() {
        privateVideoAction.onClick();
    }

    /**
     * Tells the peer this user is typing, at most every five seconds.
     */
    @Override
    public void sending() {
        long now = System.currentTimeMillis();
        // At most one signal per five seconds: keystrokes at 0 s, 2 s and 6 s send at 0 s and 6 s.
        // No signal is sent without a numeric peer id.
        if (now - lastTypingSent < 5000 || uid == 0) {
            return;
        }
        lastTypingSent = now;
        // Only the conversation id is set before the message goes to sendOnlineMessage.
        LKMessage message = new LKMessage();
        message.setMsg_uid(uid);
        presenter.sendOnlineMessage(message);
    }

    @Override
    public void sendText() {
        // Surrounding whitespace is removed and blank input is not sent; the box is cleared right
        // after the send is handed off.
        String content = input.getText().toString().trim();
        if (content.isEmpty()) {
            return;
        }
        LKMessageSend.getInstance().sendCustomTextMessage(this, content, (int) uid, nickname, avatar);
        input.setText("");
    }

    @Override
    public void sendGift() {
        // Uses the balance from the last refresh.
        GiftPopwindow giftPopwindow = new GiftPopwindow(this, getWindow().getDecorView(), coins);
        giftPopwindow.show(user);
        giftPopwindow.setData(coins);
    }

    /**
     * Opens the chat with the service staff.
     */
    @Override
    public void sendHelp() {
        String url = ApiUtils.getApiUserInfo("staff_uid");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String staff = response.optString("staff_uid", "");
                // Nothing happens when no staff id comes back or when the staff member is the peer
                // already open.
                if (!staff.isEmpty() && !staff.equals(identify)) {
                    navToChat(ChatActivity.this, staff, getString(R.string.chat_staff), ApiUtils.getAssetHost() + "assets/logo/512.png");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance().showToast(ChatActivity.this, getString(R.string.network_is_not_available));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void sendPhoto() {
        staffPhotoAction.SelectPicture();
    }

    @Override
    public void sendPrivatePhoto() {
        // Opens this user's own photo list in select mode; the choice comes back in
        // onActivityResult under GET_REMOTE_PHOTO.
        Intent intent = new Intent(this, PhotoListActivity.class);
        intent.putExtra("type", "select");
        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
        startActivityForResult(intent, GET_REMOTE_PHOTO);
    }

    private void sendPrivatePhoto(int photoId) {
        // No request without a numeric recipient.
        if (uid == 0) {
            ToastUtils.getInstance().showToast(this, getString(R.string.no_network_tips));
            return;
        }
        final LKCustomPrivatePhotoMessage custom = new LKCustomPrivatePhotoMessage(nickname, avatar, (int) uid);
        final LKMessage message = custom.getMessage();
        // Marked as sending with the current time, so it sorts at its send time rather than as a
        // timestamp-0 row.
        message.setState(LKMessageStatus.Sending);
        message.setTimestamp(System.currentTimeMillis());
        // The photo id and the recipient go in the query string.
        LkMessageUtil.sendLKMessage(this, ApiUtils.getApiPhotoSend("&id=" + photoId + "&to_uid=" + uid), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                // Code 4 shows the network notice; every error marks the message failed.
                if (code == 4) {
                    ToastUtils.getInstance().showToast(ChatActivity.this, getString(R.string.network_is_not_available));
                }
                custom.setLKCustomPhotoFail();
                // After the result is applied to the custom message, a null event and the saved
                // chat-message form are posted on the two event buses; success does the same.
                LKMessageEvent.getInstance().onNewMessage(null);
                LKChatMessageEvent.getInstance().onNewMessage(new LKMessageSave(message).getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject value) {
                custom.setLKCustomPhotoSuccess(value);
                LKMessageEvent.getInstance().onNewMessage(null);
                LKChatMessageEvent.getInstance().onNewMessage(new LKMessageSave(message).getLKChatMessage());
            }
        });
        // Posted once sendLKMessage returns, before any reply is handled.
        LKMessageEvent.getInstance().onNewMessage(message);
    }

    /**
     * Sends a failed message again: text as it was, a private photo, video or picture by picking
     * it once more.
     */
    public void repeatMessage(Message msg) {
        LKMessage message = msg.getMessage();
        // The failed copy is removed from the screen and, when it has a server id, from storage,
        // before the resend creates a new message.
        messageList.remove(msg);
        adapter.notifyDataSetChanged();
        if (message.getServer_msg_id() != null) {
            ChatRepository.getInstance().delMessageByServerId(message.getMsg_uid(), message.getServer_msg_id());
        }
        switch (message.getMsg_type()) {
            case LKMessageType.text:
                // Text goes out again with its original content.
                LKMessageSend.getInstance().sendCustomTextMessage(this, message.getMsg_content(), (int) uid, nickname, avatar);
                break;
            case LKMessageType.private_photo:
                // A known photo id is sent again directly; otherwise the picker opens so the user
                // chooses again.
                if (msg instanceof LKCustomPrivatePhotoMessage && ((LKCustomPrivatePhotoMessage) msg).getPhoto() != null
                        && ((LKCustomPrivatePhotoMessage) msg).getPhoto().getId() > 0) {
                    sendPrivatePhoto(((LKCustomPrivatePhotoMessage) msg).getPhoto().getId());
                } else {
                    sendPrivatePhoto();
                }
                break;
            case LKMessageType.private_video:
                // A known video id is sent again directly; otherwise the private video list opens.
                if (msg instanceof LKCustomPrivateVideoMessage && ((LKCustomPrivateVideoMessage) msg).getVideo() != null
                        && ((LKCustomPrivateVideoMessage) msg).getVideo().getId() > 0) {
                    PrivateVideoAction.sendVideo(this, user, ((LKCustomPrivateVideoMessage) msg).getVideo().getId());
                } else {
                    privateVideoAction.navToPrivateVideoList();
                }
                break;
            // A picture is chosen again through the picker.
            case LKMessageType.picture:
                sendPhoto();
                break;
            // Other types are only removed, not resent.
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ screen

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_back:
                finish();
                break;
            case R.id.chat_menu:
                showMenu();
                break;
            case R.id.chat_send:
                sendText();
                break;
            case R.id.chat_voice:
                // Switches between the text box with its send button and the hold-to-talk button.
                isVoiceMode = !isVoiceMode;
                input.setVisibility(isVoiceMode ? View.GONE : View.VISIBLE);
                btnSend.setVisibility(isVoiceMode ? View.GONE : View.VISIBLE);
                btnTalk.setVisibility(isVoiceMode ? View.VISIBLE : View.GONE);
                break;
            case R.id.chat_more:
                // Shows the panel when it is hidden and hides it when it is shown.
                selectedBG(morePanel.getVisibility() != View.VISIBLE);
                break;
            case R.id.chat_picture:
                sendPhoto();
                break;
            case R.id.chat_private_photo:
                sendPrivatePhoto();
                break;
            case R.id.chat_private_video:
                sendPrivateVideo();
                break;
            case R.id.chat_gift:
                sendGift();
                break;
            case R.id.chat_voice_call:
                sendAVChatVoice();
                break;
            case R.id.chat_video_call:
                sendAVChatVideo();
                break;
            case R.id.chat_help:
                sendHelp();
                break;
        }
    }

    private void showMenu() {
        // Three entries: the peer's homepage, the background picker for private chats, and
        // clearing the history, plus cancel.
        PopMenuView.getInstance().addMenu(getString(R.string.chat_menu_homepage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, HomepageActivity.class);
                intent.putExtra("uid", (int) uid);
                startActivity(intent);
            }
        }).addMenu(getString(R.string.chat_menu_background), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, ChatBackgroundActivity.class);
                intent.putExtra(ChatBackgroundActivity.SELECT_CHAT_BACKGROUND_TYPE, ChatBackgroundActivity.SELECT_CHAT_TYPE_PRIVATE_CHAT);
                startActivity(intent);
            }
        }).addMenu(getString(R.string.chat_menu_clear), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteMessage(uid);
            }
        }).addCancelMenu().show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_REMOTE_PHOTO) {
            if (resultCode == RESULT_OK && data != null) {
                int[] ids = data.getIntArrayExtra("ids");
                // Only the first chosen photo is sent, and only when its id is positive.
                if (ids != null && ids.length > 0 && ids[0] > 0) {
                    sendPrivatePhoto(ids[0]);
                }
            }
        } else {
            // Every other request code goes to the private-video flow.
            privateVideoAction.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. On first launch, start has already sent the same
        // request, so two go out.
        refreshCoinsMoneyHeartView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drafts are keyed by the numeric id; an empty box stores null, which clears any old
        // draft.
        if (uid != 0) {
            String draft = input.getText().toString();
            ChatRepository.getInstance().updateChatMessageDraft(uid, draft.isEmpty() ? null : draft);
        }
        // Stops playback and throws away an unfinished recording, so nothing is sent when the user
        // leaves mid-press.
        MediaUtil.getInstance().stop();
        cancelSendVoice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending hideTyping before the presenter is stopped.
        handler.removeCallbacksAndMessages(null);
        presenter.stop();
    }
}
