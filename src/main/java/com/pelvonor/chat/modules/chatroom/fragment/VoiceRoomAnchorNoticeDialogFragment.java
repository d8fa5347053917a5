/*
 * Bottom-sheet editor that lets the room owner change the room notice. onCreateDialog builds the
 * window and wires up the character counter and the two buttons, then calls loadNotice to fill the
 * field from the user-info API. Save URL-encodes the trimmed text and sends it as the user setting
 * "room_notice". Only when the server accepts it does the dialog show a toast, call
 * DialogSaveClick.save and close itself. If the save fails, the dialog stays open with the text
 * intact.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The owner's room notice (topic) editor. It loads the notice saved on the server, and saving
 * stores it as the user's "room_notice" setting, then tells the DialogSaveClick listener.
 */
public class VoiceRoomAnchorNoticeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Called once after a successful save, before the dialog closes, so the host can reload the
     * room state.
     */
    public interface DialogSaveClick {
        void save();
    }

    /**
     * The counter's denominator only; this class displays the limit and does not cut the text.
     */
    private static final int MAX_COUNT = 100;

    private DialogSaveClick mDialogSaveClick;
    private EditText mEditText;
    private TextView mCount;

    public void setDialogSaveClick(DialogSaveClick dialogSaveClick) {
        this.mDialogSaveClick = dialogSaveClick;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_voice_room_anchor_notice);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            // ADJUST_RESIZE shrinks the window when the keyboard opens, which keeps the
            // bottom-anchored editor above it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        mEditText = (EditText) dialog.findViewById(R.id.notice_edit);
        mCount = (TextView) dialog.findViewById(R.id.notice_count);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText from loadNotice; 12 characters show
                // as "12/100".
                mCount.setText(s.length() + "/" + MAX_COUNT);
            }
        });
        // Starting value, shown until the loaded notice or the first keystroke updates it.
        mCount.setText("0/" + MAX_COUNT);
        dialog.findViewById(R.id.notice_save).setOnClickListener(this);
        dialog.findViewById(R.id.notice_cancel).setOnClickListener(this);
        // Runs asynchronously; the field stays empty until the response arrives.
        loadNotice();
        return dialog;
    }

    private void loadNotice() {
        // "room_notice&uid=…" is appended to the user-info API, asking for that field of the
        // current user.
        String url = ApiUtils.getApiUserInfo("room_notice&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // mEditText is checked because the response can arrive after the view
                    // references are gone.
                    if (!MySingleton.showErrorCode(getActivity(), response) && mEditText != null) {
                        // getString throws if the key is absent; the catch below then leaves the
                        // field as it was.
                        String notice = response.getString("room_notice");
                        mEditText.setText(notice);
                        // Puts the cursor after the loaded text, so that typing appends to it.
                        mEditText.setSelection(mEditText.getText().length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // A read is retried up to 3 times, each with a 5000 ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void saveNotice() {
        // The text is trimmed, so a notice of only spaces is saved as an empty value.
        final String notice = mEditText.getText().toString().trim();
        String value;
        try {
            // Encoding keeps characters such as '&', '=' and spaces from breaking the query: "a&b
            // c" becomes "a%26b+c". If the encoding fails, the raw text is used.
            value = URLEncoder.encode(notice, "UTF-8");
        } catch (Exception e) {
            value = notice;
        }
        String url = ApiUtils.getApiUserSet("&uid=" + PreferenceManager.getInstance().getUserId() + "&key=room_notice&value=" + value);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        if (getActivity() != null) {
                            ToastUtils.getInstance().showToast(getActivity(), getString(R.string.room_notice_save_success));
                        }
                        if (mDialogSaveClick != null) {
                            mDialogSaveClick.save();
                        }
                        // The response arrives asynchronously, possibly after the state has been
                        // saved; dismissAllowingStateLoss closes the dialog without the exception
                        // that dismiss would throw in that case.
                        dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // A save gets a single attempt with a 5000 ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        // Save does not close the dialog itself; closing happens in the success handler. Cancel
        // closes it at once, discarding any edits.
        switch (v.getId()) {
            case R.id.notice_save:
                saveNotice();
                break;
            case R.id.notice_cancel:
                dismiss();
                break;
        }
    }
}
