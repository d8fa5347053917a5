/*
 * Form for adding or editing one delivery address: name, phone, street detail, a province and city
 * area chosen in CityBottomDialog, and a default toggle. The launching intent gives a title and,
 * in edit mode, the serialized address list plus the index of the entry to prefill. The top-right
 * save button runs addAddress. It validates the fields, builds a form map and posts it through the
 * shared Volley queue to either the add or the update endpoint. Only a response that passes the
 * error check sets RESULT_OK and finishes, so the caller can reload.
 */
package com.pelvonor.chat.modules.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.AddressData;
import com.pelvonor.chat.modules.me.widget.CityBottomDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

    private TextView mEditArea;
    /**
     * Title from the intent, which also picks the mode: addAddress treats the exact text 编辑地址 as
     * edit and any other value as add.
     */
    private String mTitle;
    private EditText mEditshouhuoren;
    private EditText mEditdetails;
    private EditText mEditphone;
    private ToggleButton  mToggleButton;
    private LinearLayout ll_area;
    private String isDefult;
    /**
     * Index of the edited entry in list; it defaults to -1 when the extra is missing and is read
     * only when list is non-null.
     */
    private int position;
    /**
     * Address list passed in edit mode; when it is null the form starts empty.
     */
    private List<AddressData.Data> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        initView();
    }

    private void initView() {
        if (getIntent()!= null){
            mTitle = getIntent().getStringExtra("title");
            list = (List<AddressData.Data>) getIntent().getSerializableExtra("data");
            position = getIntent().getIntExtra("position",-1);
        }
        mToggleButton =  (ToggleButton) findViewById(R.id.voiceNoticeBtn);
        mToggleButton.setOnClickListener(this);
        mEditshouhuoren = (EditText) findViewById(R.id.edit_shouhuoren);
        mEditdetails = (EditText) findViewById(R.id.edit_details);
        mEditphone = (EditText) findViewById(R.id.edit_phone);
        ImageView backBtn = (ImageView) findViewById(R.id.top_left_back_img);
        backBtn.setImageResource(R.drawable.icon_back_red);
        ll_area = (LinearLayout) findViewById(R.id.ll_area);
        ll_area.setOnClickListener(this);
        mEditArea = (TextView) findViewById(R.id.edit_area);
        TextView mSave = (TextView) findViewById(R.id.topBarRightBtnTxt);
        mSave.setText("保存");
        mSave.setTextColor(ContextCompat.getColor(AddAddressActivity.this,R.color.mainColor));
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        TextView title = (TextView) findViewById(skin.support.R.id.title);
        title.setText(mTitle);
        findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        if (list != null){
            // The area is shown as province and city joined by a single space, the format that
            // addAddress and showUserCity split apart again.
            mEditArea.setText(list.get(position).getProvince()+" "+list.get(position).getCity());
            mEditphone.setText(list.get(position).getPhone());
            mEditdetails.setText(list.get(position).getAddress());
            mEditshouhuoren.setText(list.get(position).getName());
            //如果只有一个地址自动选中并不可以选中
            if (list.size() == 1){
                mToggleButton.setEnabled(false);
                mToggleButton.setChecked(true);
            }else {
                mToggleButton.setEnabled(true);
            }
            if (list.get(position).getIs_default().equals("1")){
                mToggleButton.setChecked(true);
            }else {
                mToggleButton.setChecked(false);
            }
        }

        // Runs 80 ms later, after onCreate has returned, and toggles the soft keyboard with the
        // HIDE_NOT_ALWAYS flag.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        },80);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.ll_area:
               showUserCity();
                break;
            case R.id.topBarRightBtn:
                addAddress();
                break;
        }
    }
    /**
     * These fields hold the values read by addAddress. province and city change only when the area
     * splits into exactly two parts, so otherwise they keep an earlier call's values, or null.
     */
    private String name;
    private String phone;
    private String address;
    private String province;
    private String city;
    private void addAddress() {
        name = mEditshouhuoren.getText().toString().trim();
        phone = mEditphone.getText().toString().trim();
        address = mEditdetails.getText().toString().trim();
        String area = mEditArea.getText().toString().trim();
        if (area !=null && !area.equals("")){
            // For example, "Guangdong Shenzhen" gives two parts, so province is Guangdong and city
            // is Shenzhen. Text with an extra space gives three parts and sets neither.
            String[] strings = area.split(" ");
            if (strings.length == 2) {
                province = strings[0];
                city = strings[1];
            }
        }
        // The toggle becomes the is_default flag: checked sends "1", unchecked sends "0".
        if (mToggleButton.isChecked()){
            isDefult = "1";
        }else {
            isDefult = "0";
        }
        // Checks run in order, and the first failure shows its toast and stops. The order is name,
        // phone present, phone exactly 11 characters (a 10-character entry fails), detail address,
        // then province. city is not checked on its own.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.getInstance().showToast(AddAddressActivity.this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (TextUtils.isEmpty(phone)) {
            ToastUtils.getInstance().showToast(AddAddressActivity.this, "请输入收货人手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (phone.length() != 11) {
            ToastUtils.getInstance().showToast(AddAddressActivity.this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (TextUtils.isEmpty(address)) {
            ToastUtils.getInstance().showToast(AddAddressActivity.this, "请输入详细收货地址", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (TextUtils.isEmpty(province)) {
            ToastUtils.getInstance().showToast(AddAddressActivity.this, "请选择收货城市", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String,String> map = new HashMap<>();
        map.put("name",name);
        map.put("phone",phone);
        map.put("province",province);
        map.put("city",city);
        map.put("address",address);
        map.put("is_default",isDefult);
        // Edit mode sends the same six-key map to the update endpoint, keyed by the addr_id of the
        // entry at position.
        if (mTitle.equals("编辑地址")){
            updataCityProvince(list.get(position).getAddr_id(),map);
        }else {
            saveCityProvince(map);
        }
    }

    private void showUserCity() {
        String area = mEditArea.getText().toString().trim();
        String city = "";
        String province = "";
        if (area !=null && !area.equals("")){
            String[] strings = area.split(" ");
            if (strings.length == 2) {
               province = strings[0];
                city = strings[1];
            }
        }

        // The dialog starts with the province and city now shown, or with empty strings when the
        // area is blank or is not two parts.
        final CityBottomDialog cityDialog = new CityBottomDialog(this,province,city);
        cityDialog.setOnDialogClickListener(new CityBottomDialog.IOnDialogClickListener() {
            @Override
            public void onSaveListener(String province, String city) {
                // Writes the choice back in the "province city" form that addAddress parses on
                // save.
                mEditArea.setText(province +" "+city);
                HashMap<String,String> map = new HashMap<>();
                map.put("province",province);
                map.put("city",city);
                cityDialog.dismiss();
            }
        });
        cityDialog.show();
    }

    private void saveCityProvince(HashMap<String, String> map) {
        if (map.isEmpty()){
            return;
        }
        String url = ApiUtils.getAddAddress();
        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A false return from MySingleton.showErrorCode counts as success: a toast, then
                // RESULT_OK back to the caller, then the form closes.
                if (!MySingleton.showErrorCode(AddAddressActivity.this, response)) {
                    ToastUtils.getInstance().showToast(AddAddressActivity.this, "操作成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley failures such as a timeout only show a toast; the form stays open, so
                // saving can be tried again.
                ToastUtils.getInstance().showToast(AddAddressActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

        }, map);
        // Timeout is 5000 ms with zero retries, so a slow save fails once after about five seconds
        // and is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void updataCityProvince(String id, HashMap<String, String> map) {
        if (map.isEmpty()){
            return;
        }
        // Same flow as saveCityProvince; only the URL differs, and it is built from the address
        // id.
        String url = ApiUtils.getUpdateAddress(id);
        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(AddAddressActivity.this, response)) {
                    ToastUtils.getInstance().showToast(AddAddressActivity.this, "操作成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.getInstance().showToast(AddAddressActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

        }, map);
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
