/*
 * A bottom-anchored dialog for submitting a fan group name, whose look depends on a status string
 * set before the dialog is built. Status "0" shows the stored name with both field and button
 * disabled. Status "-1" re-enables both for a new submission. Any other status gives plain entry.
 * On creation it fetches an intro text with Volley. The confirm button sends the typed name and
 * closes the dialog when the server accepts it.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.CreateFansGroupData;
import com.pelvonor.chat.model.CreateFansGroupIntroData;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class EditFansGroupNameDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private  TextView mBtn;
    private TextView mIntro;
    private TextView mTitle;
    private EditText editText;
    private View mBtnBg;
    private  String mStatus;
    private  String mName;
    private Context context;

    /**
     * The Context kept here, not the fragment's own, is what the response handlers pass to
     * MySingleton.showErrorCode and Toast.
     */
    public EditFansGroupNameDialogFragment(Context context){
        this.context = context;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_name_fans_group);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setWindowAnimations(R.style.giftDialogAnim);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        mBtn = (TextView) dialog.findViewById(R.id.text_sure);
        mIntro = (TextView) dialog.findViewById(R.id.text_intro);
        mTitle = (TextView) dialog.findViewById(R.id.text_name);
        mBtnBg = dialog.findViewById(R.id.text_sure_bg);
        editText = (EditText) dialog.findViewById(R.id.dialog_edittext);
        // mStatus is only compared, never null-checked, so setFansGroupStatus has to be called
        // before the dialog is created.
        if (mStatus.equals("0")){
            mBtn.setEnabled(false);
            mBtn.setText("审核中");
            mBtnBg.setVisibility(View.GONE);
            mBtn.setBackgroundColor(getActivity().getResources().getColor(R.color.black15));
            // The name is filled in before the TextWatcher below is attached, so this setText does
            // not re-enable the button that was just disabled.
            editText.setText(mName);
            editText.setEnabled(false);
        }else if (mStatus.equals("-1")){
            editText.setEnabled(true);
            mBtn.setEnabled(true);
            mBtn.setText("重新提交");
            mTitle.setText("审核失败");
            mBtnBg.setVisibility(View.VISIBLE);
            mBtn.setBackgroundResource(R.drawable.shape_4_gradient_red);
        }else {
            editText.setEnabled(true);
            // A fresh field is normally empty, so the button starts disabled and turns on with the
            // first typed character. For "-1" the button starts enabled even if the field is
            // empty.
            mBtn.setEnabled(editText.length() > 0);
            mBtn.setText("确定");
            mBtnBg.setVisibility(View.VISIBLE);
            mBtn.setBackgroundResource(R.drawable.shape_4_gradient_red);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field, for example deleting the last character, disables the button
                // again. This keeps an empty name from being sent.
                if (s.toString().length() == 0){
                    mBtn.setEnabled(false);
                }else {
                    mBtn.setEnabled(true);
                }
            }
        });
        mBtn.setOnClickListener(this);
        // The intro is requested each time the dialog is created. Until a reply arrives, mIntro
        // keeps whatever the layout gives it.
        getCreateGroupInfo();

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is closed whenever the fragment pauses, so it never survives the user leaving
        // the screen.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_sure:
                createFansGroup();
                break;
        }
    }

    /**
     * Sends a GET to the "club_create_intro" endpoint and puts the returned intro text into
     * mIntro. The text is set only when showErrorCode returns false. Network errors are ignored,
     * and parse failures are caught and printed.
     */
    private void getCreateGroupInfo() {
        String url = ApiUtils.getApiUserInfo("club_create_intro");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(context, response)) {
                        CreateFansGroupIntroData data = JSON.parseObject(response.toString(), CreateFansGroupIntroData.class);
                        mIntro.setText(data.getClub_create_intro().getIntro());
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
        // Volley retry settings: 5000 ms timeout and up to 3 retries. With the default multiplier
        // of 1, the timeout doubles on each retry: 5, 10, 20, then 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void createFansGroup() {
        // The name is URL-encoded before it is appended as a query parameter. For example "a&b c"
        // becomes "a%26b%20c", so an ampersand in the name cannot start a new parameter.
        String url = ApiUtils.createFansGroup("&name="+Uri.encode(editText.getText().toString()));

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(context, response)) {
                        CreateFansGroupData data = JSON.parseObject(response.toString(), CreateFansGroupData.class);
                        // A status of "err" keeps the dialog open and shows the server's message,
                        // so the user can edit and resubmit. Any other status counts as success
                        // and closes the dialog.
                        if(data.getStatus().equals("err")){
                            Toast.makeText(context,data.getErr_msg(), Toast.LENGTH_LONG).show();
                        } else {
                            dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only transport failures reach this handler. Server-reported errors go through
                // showErrorCode or the "err" status above.
                Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * Read only in onCreateDialog, so changing it after the dialog is built has no visible effect.
     */
    public void setFansGroupStatus(String status){
        mStatus = status;
    }

    public void setFansGroupName(String name){
        mName = name;
    }
}
