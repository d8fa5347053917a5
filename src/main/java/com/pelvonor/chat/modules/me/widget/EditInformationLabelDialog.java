/*
 * Bottom-sheet dialog for choosing the user's profile tags. On creation it lays out a four-column
 * grid of selected tags and a vertical list of tag categories. It then loads the system tag
 * catalogue and the user's current tags from the server into the two adapters. The text box adds
 * custom tags of up to five characters to the selected adapter, and setSelectCount, setNew and
 * getSelectedTagView are open to outside callers. Confirm sends the selected names to the user-set
 * endpoint; on success it passes the list to the UploadScuessListener and closes.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.Tag_system_data;
import com.pelvonor.chat.modules.me.adapter.EditInfomationLabelCategoryAdapter;
import com.pelvonor.chat.modules.me.adapter.EditInfomationLabelSelectedAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the full tag catalogue (allTagList) and the user's saved tags (userSeleted); both stay
 * null until initData's response is parsed.
 */
public class EditInformationLabelDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private RecyclerView mDialogRecyclerView;
    private TextView mDialogCancel, mDialogComfirm, mDialogSubTitle;
    private EditText mDialogEdittext;
    private ImageView mDialogAdd;

    private List<Tag_system_data.TagSystemDataBean> allTagList;
    private EditInfomationLabelCategoryAdapter mEditInfomationLabelCategoryAdapter;
    private EditInfomationLabelSelectedAdapter mEditInfomationLabelSelectedAdapter;
    private ArrayList<Tag> userSeleted;
    private UploadScuessListener mUploadScuessListener;
    private RecyclerView mDialogSelectdedRecyclerView;

    /**
     * The listener may be null; saveLabelData checks it before calling.
     */
    public EditInformationLabelDialog(Context context, UploadScuessListener uploadScuessListener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.mUploadScuessListener = uploadScuessListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The translucent status flag is applied only on API 19 and above, and only when the
        // dialog has a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView(R.layout.dialog_label);

        // Anchors the dialog to the bottom edge at full screen width, only as tall as its content,
        // with its own enter and exit animation.
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        mDialogSubTitle = ((TextView) findViewById(R.id.selected_title));
        mDialogEdittext = ((EditText) findViewById(R.id.dialog_editext));
        mDialogAdd = ((ImageView) findViewById(R.id.dialog_add));
        mDialogSelectdedRecyclerView = (RecyclerView) findViewById(R.id.dialog_selected_recycleview);
        mDialogRecyclerView = (RecyclerView) findViewById(R.id.dialog_recycleview);
        mDialogCancel = (TextView) findViewById(R.id.dialog_cancel);
        mDialogComfirm = (TextView) findViewById(R.id.dialog_confirm);
        // Selected tags show four per row, while categories stack vertically.
        mDialogSelectdedRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        mDialogRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The subtitle starts at a count of 0 and changes later through setSelectCount.
        mDialogSubTitle.setText(String.format(mContext.getResources().getString(R.string.me_edit_label_select), 0));
        mDialogEdittext.addTextChangedListener(new EditChangedListener());
        mDialogEdittext.setOnClickListener(this);
        // Both adapters are constructed with this dialog, so they can reach its public methods.
        mEditInfomationLabelCategoryAdapter = new EditInfomationLabelCategoryAdapter(mContext, this);
        mEditInfomationLabelSelectedAdapter = new EditInfomationLabelSelectedAdapter(mContext, this);
        mDialogSelectdedRecyclerView.setAdapter(mEditInfomationLabelSelectedAdapter);
        mDialogRecyclerView.setAdapter(mEditInfomationLabelCategoryAdapter);
        findViewById(R.id.dialog_root).setOnClickListener(this);
        mDialogComfirm.setOnClickListener(this);
        mDialogCancel.setOnClickListener(this);
        mDialogAdd.setOnClickListener(this);
        // initData runs last because its response writes into the adapters created above.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the root view or cancel closes the dialog without saving.
            case R.id.dialog_root:
            case R.id.dialog_cancel:
                dismiss();
                break;
            case R.id.dialog_add:
                addNewLabel();
                break;
            case R.id.dialog_confirm:
                // Sends whatever the selected adapter holds at this moment, including tags added
                // through the text box.
                saveLabelData(mEditInfomationLabelSelectedAdapter.getData());
                break;
        }
    }

    /**
     * Receives the tag list after the server accepts a save.
     */
    public static interface UploadScuessListener {
        void onScucess(ArrayList<Tag> tagList);
    }

    public RecyclerView getSelectedTagView() {
        return mDialogSelectdedRecyclerView;
    }

    /**
     * count is substituted into the me_edit_label_select format string.
     */
    public void setSelectCount(int count) {
        mDialogSubTitle.setText(String.format(mContext.getResources().getString(R.string.me_edit_label_select), count));
    }

    private void initData() {
        PopLoading.getInstance().setText("加载中").show(mContext);
        // One request fetches both the user's tag list and the system tag data.
        String url = ApiUtils.getApiUserInfo("tag_list|tag_system_data");
        System.out.println(url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(mContext);
                    // fastjson maps the whole response into Tag_system_data; any parse or adapter
                    // failure is printed and leaves the lists as they were.
                    Tag_system_data tagSystemData = JSON.parseObject(response.toString(), Tag_system_data.class);
                    allTagList = tagSystemData.getTag_system_data();
                    userSeleted = tagSystemData.getTag_list();

                    // The category adapter gets the user's tags alongside the full catalogue, and
                    // the selected adapter gets the user's tags alone.
                    mEditInfomationLabelCategoryAdapter.addAll(allTagList, userSeleted);
                    mEditInfomationLabelSelectedAdapter.addAll(tagSystemData.getTag_list());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the loading popup is hidden, so both adapters stay empty.
                PopLoading.getInstance().hide(mContext);
            }
        });
        // Uses a 5000 ms initial timeout and up to 3 retries, with Volley's default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void saveLabelData(final ArrayList<Tag> labelList) {
        // Builds a comma-separated list of URL-encoded names, so "a" and "b c" give "a,b%20c"; no
        // separator follows the last item. A null or empty list leaves value empty.
        StringBuilder value = new StringBuilder();
        if (labelList != null && !labelList.isEmpty()) {
            for (int i = 0; i < labelList.size(); i++) {
                value.append(Uri.encode(labelList.get(i).getName())).append((i + 1) == labelList.size() ? "" : ",");
            }
        }
        // The save is one request carrying uid, key=tag and the joined value as query parameters.
        String url = ApiUtils.getApiUserSet("&uid=" + PreferenceManager.getInstance().getUserId() + "&key=tag&value=" + value.toString());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The success path runs only when showErrorCode reports no error. The listener
                    // then receives the same list that was sent, and the dialog closes. A network
                    // error leaves the dialog open and shows a message.
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        if (mUploadScuessListener != null) {
                            mUploadScuessListener.onScucess(labelList);
                        }
                        dismiss();
                        ToastUtils.getInstance().showToast(mContext, "资料保存成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance().showToast(mContext, "资料保存失败");
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Limits new tag input to charMaxNum (5) characters and swaps the add icon between an active
     * and an idle drawable.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence text;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 5;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the CharSequence seen before the edit; afterTextChanged reads its length.
            text = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mDialogEdittext.getSelectionStart();
            editEnd = mDialogEdittext.getSelectionEnd();
            // Non-empty text shows the active add icon, and empty text restores the idle one.
            if (text.length() > 0) {
                mDialogAdd.setImageResource(R.drawable.bianjibiaoqian_jiaru_bianjizhong);
            } else {
                mDialogAdd.setImageResource(R.drawable.bianjibiaoqian_jiaru);

            }
            // Above five characters, the character before the cursor is deleted, then the text and
            // cursor position are set again.
            if (text.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editEnd;
                mDialogEdittext.setText(s);
                mDialogEdittext.setSelection(tempSelection);
            }
        }
    }

    private void addNewLabel() {
        // Blank or whitespace-only input is ignored; otherwise the trimmed text goes to the
        // selected adapter and the box is cleared.
        if (!"".equals(mDialogEdittext.getText().toString().trim())) {

            if (mEditInfomationLabelSelectedAdapter != null) {
                mEditInfomationLabelSelectedAdapter.addNewEditLabel(this, mDialogEdittext.getText().toString().trim());
                mDialogEdittext.setText("");
            }
        }
    }

    /**
     * The tag is removed from userSeleted only when addOrRemove is false; in both cases the
     * category adapter is handed userSeleted again.
     */
    public void setNew(Tag if_new_tag, boolean addOrRemove) {
        if (!addOrRemove) {
            userSeleted.remove(if_new_tag);
        }
        mEditInfomationLabelCategoryAdapter.setData(userSeleted);
    }
}
