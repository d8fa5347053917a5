/*
 * Shows a bottom-sheet text input for a chat room with three send modes: plain chat, a paid "fly"
 * message and a paid "horn" message, chosen from a radio group. onCreateDialog builds the views
 * and wires the listeners, and a TextWatcher keeps a weighted length in sunCount (one per
 * character, two per emoticon) that it trims to MAX_COUNT as the user types. The send button, the
 * editor action and onSendListener pick the mode, check the limit, and route the text either to
 * doSend or to sendBullet, each of which dismisses the dialog and posts a Volley request. The
 * keyboard and the emoticon picker take turns through delayed runnables on uiHandler. The unsent
 * draft is kept in mLastText across dismissals.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.emoji.EmojiManager;
import com.pelvonor.chat.common.emoji.EmotionVerticalView;
import com.pelvonor.chat.common.emoji.IEmoticonSelectedListener;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.widget.RoomHornHistoryLayout;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

import java.util.regex.Matcher;

@SuppressLint("ValidFragment")
public class InputTextMsgDialog extends DialogFragment
        implements IEmoticonSelectedListener, View.OnClickListener, DialogInterface.OnDismissListener{

    /**
     * Activity passed to the constructor, used for resources, toasts and the Volley error helpers.
     */
    private Context mContext;
    private Dialog dialog;
    private ToggleButton input_type;
    private TextView button_send,mChatBtn;
    private EditText messageEditText;
    private RadioGroup mTopGroup;
    private RadioButton mChat, mFly, mHorn;
    private EmotionVerticalView emoticonPickerView;
    private Handler uiHandler;
    /**
     * Trimmed draft saved in onDismiss; onCreateDialog puts it back when arguments exist without a
     * "name", and restoreText(true) clears it.
     */
    private String mLastText;
    /**
     * Target user from the "uid" argument; doSend sends it as to_uid once and then blanks it.
     */
    private String userId;
    private RoomHornHistoryLayout mFragmentLayout;
    private static final int SHOW_LAYOUT_DELAY = 100;
    private int bullet_price, broadcast_bullet_price, speaker_price;

    private final int MAX_COUNT = 30;
    private final int MAX_COUNT_FLY = 30;
    private final int MAX_COUNT_HORN = 30;
    /**
     * start and count come from the latest onTextChanged call and mark the inserted range that
     * afterTextChanged inspects.
     */
    private int start;
    private int count;
    /**
     * Cursor positions right after the latest change, used by afterTextChanged to find which
     * characters to remove when the limit is exceeded.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Weighted length of the text: plain characters add 1, emoticons add 2. The watcher keeps it
     * between 0 and MAX_COUNT.
     */
    private int sunCount;
    private boolean isTrimming = false;

    public InputTextMsgDialog(Activity context) {
        this.mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is anchored to the bottom at full width and wrapped height, and the keyboard
        // opens 100 ms after creation once the window is in place.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input_panel);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputMethod();
                }
            }, SHOW_LAYOUT_DELAY);
        }
        uiHandler = new Handler();
        input_type = (ToggleButton) dialog.findViewById(R.id.input_type_button);
        button_send = (TextView) dialog.findViewById(R.id.buttonSendMessage);
        button_send.setEnabled(false);
        messageEditText = (EditText) dialog.findViewById(R.id.editTextMessage);
        mChatBtn = (TextView) dialog.findViewById(R.id.chat_btn);
        mTopGroup = (RadioGroup) dialog.findViewById(R.id.chat_top_ll);
        mChat = (RadioButton) dialog.findViewById(R.id.input_top_chat);
        mFly = (RadioButton) dialog.findViewById(R.id.input_top_fly);
        mHorn = (RadioButton) dialog.findViewById(R.id.input_top_horn);
        emoticonPickerView = (EmotionVerticalView) dialog.findViewById(R.id.emoticon_picker_view);
        mFragmentLayout = (RoomHornHistoryLayout) dialog.findViewById(R.id.fragment_container);
        input_type.setOnClickListener(this);
        button_send.setOnClickListener(this);
        mChatBtn.setOnClickListener(this);
        dialog.findViewById(R.id.rl_outside_view).setOnClickListener(this);

        // Only the "uid" and "name" arguments are read. A name prefills "@name " and drops the old
        // draft; otherwise any earlier draft is restored and the send button is enabled for it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("uid");
            String userName = bundle.getString("name");
            if (!TextUtils.isEmpty(userName)) {
                mLastText = null;
                String text = "@" + userName + " ";
                messageEditText.setText(text);
                messageEditText.setSelection(text.length());
            } else {
                if (!TextUtils.isEmpty(mLastText)) {
                    messageEditText.setText(mLastText);
                    messageEditText.setSelection(mLastText.length());
                    button_send.setEnabled(true);
                }
            }
        }
        // Each mode listener reacts only when its button is checked, hides the mode selector, and
        // restyles mChatBtn and the hint. The fly and horn hints format the prices from
        // setBulletPrice, so those prices read 0 unless it was called first.
        mFly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hideHornHistroyLayout();
                    mTopGroup.setVisibility(View.INVISIBLE);
                    mChatBtn.setBackgroundResource(R.drawable.btn_selector_fly_bg);
                    mChatBtn.setText(mContext.getResources().getString(R.string.chat_float));
                    messageEditText.setHint(String.format(mContext.getResources().getString(R.string.room_input_fly_hint), bullet_price));
                }
            }
        });
        mHorn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showHornHistroyLayout();
                    mTopGroup.setVisibility(View.INVISIBLE);
                    mChatBtn.setBackgroundResource(R.drawable.btn_selector_horn_bg);
                    mChatBtn.setText(mContext.getResources().getString(R.string.chat_horn));
                    messageEditText.setHint(String.format(mContext.getResources().getString(R.string.room_input_global_horn_hint), speaker_price));
                }
            }
        });
        mChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hideHornHistroyLayout();
                    mTopGroup.setVisibility(View.INVISIBLE);
                    mChatBtn.setText(mContext.getResources().getString(R.string.chat_text));
                    mChatBtn.setBackgroundResource(R.drawable.btn_selector_chat_bg);
                    messageEditText.setHint(mContext.getResources().getString(R.string.room_input_hint3));
                }
            }
        });

        // Any editor action, whatever its id, sends the message and is consumed.
        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onSendListener(mContext);
                return true;
            }
        });

        // On touch-down the emoticon picker closes, pending layout switches are cancelled, and the
        // keyboard is scheduled. Returning false lets the EditText still handle the touch, for
        // example to place the cursor.
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    uiHandler.removeCallbacksAndMessages(null);
                    hideEmojiLayout();
                    messageEditText.setFocusable(true);
                    messageEditText.requestFocus();
                    uiHandler.postDelayed(showTextRunnable, SHOW_LAYOUT_DELAY);
                    input_type.setChecked(false);
                }
                return false;
            }
        });


        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InputTextMsgDialog.this.start = start;
                InputTextMsgDialog.this.count = count;
                InputTextMsgDialog.this.selectionStart = messageEditText.getSelectionStart();
                InputTextMsgDialog.this.selectionEnd = messageEditText.getSelectionEnd();
                // A change with before == 0 removed nothing. When isTrimming is set, the deletion came
                // from the limit trimming in afterTextChanged, which already adjusted sunCount. In
                // both cases there is nothing to subtract.
                if (before == 0 || isTrimming) {
                } else {
                    if (before == 1) {
                        if (sunCount == 0) {
                            sunCount = 0;
                        } else {
                            sunCount = sunCount - 1;
                        }
                    } else {
                        if (sunCount == 0) {
                            sunCount = 0;
                        } else {
                            sunCount = Math.max(0, sunCount - 2);
                        }
                    }
                }
                // isTrimming covers only the single change caused by the trim, so it is reset after
                // each call.
                isTrimming = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // When the box is empty before an edit, the count starts again from 0.
                if (messageEditText.getText().toString().equalsIgnoreCase("")) {
                    sunCount = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button state is refreshed on every change, including the deletions the
                // watcher makes itself.
                checkSendButtonEnable(messageEditText);
                // Clearing the box resets the count and the saved positions, so no stale range is
                // read on the next edit.
                if (s.toString().isEmpty()) {
                    sunCount = 0;
                    InputTextMsgDialog.this.start = 0;
                    InputTextMsgDialog.this.count = 0;
                    InputTextMsgDialog.this.selectionStart = 0;
                    InputTextMsgDialog.this.selectionEnd = 0;
                } else {
                    if (mFly.isChecked()) {
                        mHorn.isChecked();
                    }
                    // Only the inserted range [start, start + count) is checked for an emoticon
                    // key, not the whole text.
                    CharSequence editable = s.subSequence(InputTextMsgDialog.this.start, InputTextMsgDialog.this.start + InputTextMsgDialog.this.count);
                    Matcher matcher = EmojiManager.getPattern().matcher(editable);
                    // An emoticon counts as two characters towards the limit.
                    if (matcher.find()) {
                        // The inserted range is passed to MoonUtil.replaceEmoticons before it is
                        // counted. Example: a 4-character key typed with the cursor at 10 gives
                        // start 10, count 4 and selectionEnd 14; when over the limit, delete(10,
                        // 14) removes exactly that key.
                        MoonUtil.replaceEmoticons(mContext, s, InputTextMsgDialog.this.start, InputTextMsgDialog.this.count);
                        // An emoticon adds 2 to the count. If that would pass MAX_COUNT, the whole
                        // insertion is deleted again and isTrimming keeps onTextChanged from subtracting
                        // for that deletion.
                        if (sunCount + 2 <= MAX_COUNT) {
                            sunCount = sunCount + 2;
                        } else {
                            isTrimming = true;
                            messageEditText.setSelection(selectionEnd - count);
                            s.delete(selectionStart - count, selectionEnd);
                        }
                    } else {
                        // Plain text adds its length. Example: sunCount 28 and 5 characters pasted
                        // at the end give selectionEnd 33 and an excess of 5 + 28 - 30 = 3. The
                        // cursor moves to 30, delete(30, 33) keeps the first two characters, and
                        // sunCount becomes 30.
                        if ((sunCount + count) <= MAX_COUNT) {
                            sunCount = sunCount + count;
                        } else {
                            isTrimming = true;
                            // The cursor is moved before the delete, so the removal does not
                            // change it. The nested watcher call for this delete sees count 0 and
                            // adds nothing.
                            messageEditText.setSelection(selectionEnd - (count + sunCount - MAX_COUNT));
                            s.delete(selectionStart - (count + sunCount - MAX_COUNT), selectionEnd);
                            sunCount = MAX_COUNT;
                        }
                    }

                    // A second cap: while StringUtil.counterChars of the whole text is above 5000,
                    // characters before the cursor are deleted one at a time. The watcher is
                    // detached during this so the deletions do not feed back into sunCount, and it
                    // is attached again afterwards.
                    int selEndIndex = messageEditText.getSelectionEnd();
                    messageEditText.removeTextChangedListener(this);
                    int mAfterLength = 5000;
                    while (StringUtil.counterChars(s.toString()) > mAfterLength && selEndIndex > 0) {
                        s.delete(selEndIndex - 1, selEndIndex);
                        selEndIndex--;
                    }
                    messageEditText.setSelection(selEndIndex);
                    messageEditText.addTextChangedListener(this);
                }
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The room's message list margin is reset to 0 on the voice presenter in voice rooms,
        // otherwise on the live presenter. Any exception is swallowed so the dismissal always goes
        // on.
        try {
            if (RoomController.getInstance().isVoice()) {
                if (RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter() != null){
                    RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter()
                            .getWidgetsHelper().setMessageListBottomMargin(0);
                }
            } else {
                if (RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter()!=null){
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter()
                            .getWidgetsHelper().setMessageListBottomMargin(0);
                }
            }
        } catch (Exception e){
            // ignored.
        }
        super.onDismiss(dialog);
        // The text is saved after super.onDismiss. Sends that dismiss first therefore save the
        // text too, unless it was cleared before.
        mLastText = messageEditText.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_type_button:
                toggleType();
                break;
            case R.id.buttonSendMessage:
                hideEmojiLayout();
                onSendListener(mContext);
                break;
            case R.id.rl_outside_view:
                dismissDilog();
                break;
            case R.id.chat_btn:
                // The chat button only shows or hides the mode selector; the selector's radio
                // listeners hide it again after a choice.
                mTopGroup.setVisibility(mTopGroup.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
        }
    }

    /**
     * Any pending switch is cancelled first so only the latest choice runs. Checked means the
     * emoticon picker: the keyboard hides, then the picker shows after the delay. Unchecked
     * reverses this. Nothing happens before onCreateDialog creates uiHandler.
     */
    private void toggleType() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            if (input_type.isChecked()) {
                hideInputMethod();
                uiHandler.postDelayed(showEmojiRunnable, SHOW_LAYOUT_DELAY);
            } else {
                hideEmojiLayout();
                uiHandler.postDelayed(showTextRunnable, SHOW_LAYOUT_DELAY);
            }
        }
    }

    private void showHornHistroyLayout() {
        mFragmentLayout.setVisibility(View.VISIBLE);
        // The horn history layout gets the dialog on every show, so its content is refreshed each
        // time horn mode is chosen.
        mFragmentLayout.show(dialog);
    }

    private void hideHornHistroyLayout() {
        mFragmentLayout.setVisibility(View.INVISIBLE);
    }

    private void showInputMethod() {
        if (messageEditText != null) {
            messageEditText.requestFocus();
            // getActivity() must be non-null here, so this only works while the fragment is
            // attached.
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(messageEditText, 0);
        }
    }

    public void hideInputMethod() {
        if (messageEditText != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            // Clearing focus keeps the EditText from opening the keyboard again while the emoticon
            // picker is shown.
            messageEditText.clearFocus();
        }
    }

    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            showEmojiLayout();
        }
    };

    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod();
        }
    };

    private void showEmojiLayout() {
        if (emoticonPickerView != null) {
            emoticonPickerView.setVisibility(View.VISIBLE);
            // The dialog registers as the listener, so picks come back through onEmojiSelected.
            emoticonPickerView.show(this);
        }
    }

    private void hideEmojiLayout() {
        if (emoticonPickerView != null) {
            emoticonPickerView.setVisibility(View.GONE);
        }
    }

    private void dismissDilog() {
        hideInputMethod();
        dismiss();
    }

    /**
     * Stores the prices that the fly and horn hints format. broadcast_bullet_price is stored as
     * well.
     */
    public void setBulletPrice(int bullet, int broadcast, int speaker) {
        this.bullet_price = bullet;
        this.broadcast_bullet_price = broadcast;
        this.speaker_price = speaker;
    }

    /**
     * Type 0 selects fly and 2 selects horn; other values change nothing. This needs the views
     * from onCreateDialog. setChecked first runs the mode listener, which sets the price hint, and
     * then this method replaces it with the default hint.
     */
    public void showFlyScreenButton(int type) {
        switch (type) {
            case 0:
                mFly.setChecked(true);
                messageEditText.setHint(mContext.getString(R.string.room_input_def_hint_fly));
                mChatBtn.setBackgroundResource(R.drawable.btn_selector_fly_bg);
                break;
            case 2:
                mHorn.setChecked(true);
                messageEditText.setHint(mContext.getString(R.string.room_input_def_hint_global_horn));
                mChatBtn.setBackgroundResource(R.drawable.btn_selector_horn_bg);
                break;
            default:
                break;
        }
    }

    /**
     * The button is enabled only when the text still has content after StringUtil.removeBlanks, so
     * text made only of blanks cannot be sent.
     */
    private void checkSendButtonEnable(EditText editText) {
        String content = StringUtil.removeBlanks(editText.getText().toString());
        if (!TextUtils.isEmpty(content)) {
            button_send.setEnabled(true);
        } else {
            button_send.setEnabled(false);
        }
    }

    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = messageEditText.getText();
        // The delete key of the picker is sent as a backspace key press, so the EditText removes
        // text as it would from the keyboard and the watcher adjusts sunCount.
        if (key.equals("/DEL")) {
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            // A negative selection, meaning no cursor, clamps start to 0. The key replaces the
            // selection, and the watcher then counts it as an emoticon.
            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);
            mEditable.replace(start, end, key);
        }
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {

    }

    /**
     * Dismissal comes first, so onDismiss saves the text as the draft. A success response calls
     * restoreText(true), which clears that draft; after a failure the draft is restored when the
     * dialog opens again.
     */
    private void sendBullet(int type, String msg) {
        dismissDilog();
        String url;
        // Type 2 calls the speaker endpoint with roomid. Any other type calls the bullet endpoint
        // with id, sending type=room for 0 and type=broadcast otherwise. The content is
        // URI-encoded.
        if (type == 2) {
            StringBuffer url_param = new StringBuffer();
            url_param.append("&roomid=").append(getRoomId());
            url_param.append("&content=").append(Uri.encode(msg));
            url = ApiUtils.getApiRoomSendSpeaker(url_param.toString());
        } else {
            StringBuffer url_param = new StringBuffer();
            url_param.append("&id=").append(getRoomId());
            url_param.append("&content=").append(Uri.encode(msg));
            url_param.append("&").append("type=").append((type == 0 ? "room" : "broadcast"));
            url = ApiUtils.getApiRoomSendBullet(url_param.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // showErrorCode returning false is treated as success. The text is cleared,
                    // and when has_coins is present the user's coin balance is updated from it.
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        restoreText(true);
                        if (response.has("has_coins")) {
                            long num = response.getLong("has_coins");
                            UserHelper.getInstance().getUser().setCoins(num);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
            }
        });
        // 5 second timeout and zero retries, so a request that times out is not sent a second
        // time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reloads the horn history only while it is on screen.
     */
    public void updateHorn() {
        if (mFragmentLayout != null) {
            if (mFragmentLayout.getVisibility() == View.VISIBLE)
                mFragmentLayout.show(dialog);
        }
    }

    private void onSendListener(Context context) {
        String text = messageEditText.getText().toString();
        // Only non-blank text is sent
        if (!text.trim().isEmpty()) {
            // Horn wins over fly when checking the mode. Both check sunCount against their own
            // limit and show a toast instead of sending. Otherwise the text goes out as plain
            // chat.
            if (mHorn.isChecked()) {
                if (sunCount > MAX_COUNT_HORN) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.room_horn_words_limit));
                } else {
                    sendBullet(2, text);
                }
            } else if (mFly.isChecked()) {
                if (sunCount > MAX_COUNT_FLY) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.room_fly_words_limit));
                } else {
                    sendBullet(0, text);
                }
            } else {
                doSend(text);
            }
        }
    }

    private void doSend(String s) {
        // The box is cleared before dismissDilog, so onDismiss saves an empty draft and a plain
        // chat message is never restored.
        restoreText(true);
        dismissDilog();
        String params = "&id=" + getRoomId() + "&content=" + Uri.encode(s);
        // sm_id is derived from the stored user id and added to every chat request.
        String sm_id = MyApplication.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId()));
        params += "&sm_id=" + sm_id;
        // to_uid goes only with the first message after an @ mention, because userId is blanked
        // once it is used.
        if (userId != null && !userId.isEmpty()) {
            params += "&to_uid=" + userId;
            userId = "";
        }
        String url = ApiUtils.getApiRoomSend(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Only error handling is done on the response; nothing else is updated.
                MySingleton.showErrorCode(mContext, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * With isclear false this only refreshes the send button.
     */
    private void restoreText(boolean isclear) {
        if (isclear) {
            mLastText = null;
            messageEditText.setText("");
        }
        checkSendButtonEnable(messageEditText);
    }

    /**
     * The room id comes from RoomController's room manager and is parsed with Long.valueOf. The
     * value is added to the query strings in sendBullet and doSend.
     */
    private Long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

}
