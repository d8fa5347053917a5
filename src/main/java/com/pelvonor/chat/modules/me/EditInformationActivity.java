/*
 * Lets the signed-in user view and edit their profile: avatar, background, nickname, birthday,
 * height, weight, job, home city, signature and tags. onCreate loads every field once from the
 * user-info endpoint into the shared user model, and setData copies that model into the views.
 * Each field's click opens a dialog whose save callback updates the model and the on-screen text,
 * and then usually posts the change. Images follow one chain: pick and crop, upload the bitmap,
 * report the uploaded file name to the server, then show the result. A loading popup is shown
 * before every request and hidden on each success and error path.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomePageAvatarActivity;
import com.pelvonor.chat.modules.homepage.HomepageConverActivity;
import com.pelvonor.chat.modules.me.adapter.EditInformationLabelAdapter;
import com.pelvonor.chat.modules.me.widget.BottomDialog;
import com.pelvonor.chat.modules.me.widget.CityBottomDialog;
import com.pelvonor.chat.modules.me.widget.EditInformationBirthdayDialog;
import com.pelvonor.chat.modules.me.widget.EditInformationJobDialog;
import com.pelvonor.chat.modules.me.widget.EditInformationLabelDialog;
import com.pelvonor.chat.modules.me.widget.EditInformationNicknameDialog;
import com.pelvonor.chat.modules.me.widget.EditInformationSignDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInformationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "EditInformationActivity";
    /**
     * Form keys for saveData's map: EDIT_KEY names the profile field and EDIT_VALUE carries its
     * new value, e.g. {key=height, value=170}; province and city are sent under their own keys
     * instead, through saveCityProvince.
     */
    public static final String EDIT_KEY = "key";
    public static final String EDIT_VALUE = "value";
    public static final String EDIT_KEY_SIGN = "sign";
    public static final String EDIT_KEY_JOB = "job";
    public static final String EDIT_KEY_PROVINCE = "province";
    public static final String EDIT_KEY_CITY = "city";
    public static final String EDIT_KEY_DETAIL_HEIGHT = "height";
    public static final String EDIT_KEY_DETAIL_WEIGHT = "weight";
    /**
     * Click debounce state: onClick drops any click arriving less than CLICK_TIME_INTERVAL (500
     * ms) after the last handled one.
     */
    private long mLastClickTime = 0;
    private long CLICK_TIME_INTERVAL = 500;
    private SimpleDraweeView mAvatar, mBg;
    private TextView mName, mBirthday, mHeight, mWeight, mJob, mSign, mLabel, mCity;
    private RecyclerView mGrildRecyclerview;

    /**
     * Request codes for the recommended-background and recommended-avatar screens, matched again
     * in onActivityResult.
     */
    public static final int EDIT_INFORMATION_ITEM_SPEEK_BG = 4;
    public static final int EDIT_INFORMATION_ITEM_SPEEK_AVATAR = 5;

    /**
     * Runs after the user crops a gallery image for the background: uploads the bitmap, then
     * registers the uploaded file name as the new background.
     */
    private AndroidImagePicker.OnImageCropCompleteListener backgroundListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bitmap, float ratio) {
            PopLoading.getInstance().setText("正在保存").show(EditInformationActivity.this);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bitmap), new IUploadCallback() {
                @Override
                public void onSuccess(int requestCode, ArrayList<UploadFile> uploadFiles) {
                    // Only the first uploaded file is used; an empty result, a null entry or a
                    // blank file name all end in the same failure toast.
                    if (uploadFiles != null && !uploadFiles.isEmpty()) {
                        if (uploadFiles.get(0) != null && (uploadFiles.get(0).getFile_name() != null && !uploadFiles.get(0).getFile_name().isEmpty())) {
                            // The upload's file name is appended as a query parameter to the
                            // background-create URL; this second request is what links the file to
                            // the profile.
                            String backgroundUrl = ApiUtils.getApiBackgroundCreate("&filename=" + uploadFiles.get(0).getFile_name());
                            JsonObjectRequest backgroundRequest = new JsonObjectRequest(backgroundUrl, null, new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        PopLoading.getInstance().hide(EditInformationActivity.this);
                                        if (!MySingleton.showErrorCode(EditInformationActivity.this, jsonObject)) {
                                            // Unlike the avatar flow, the image shown here comes
                                            // from the "filename" field of the server reply rather
                                            // than from the local upload result, so a reply
                                            // without that field leaves the old background in
                                            // place.
                                            if (jsonObject != null && jsonObject.has("filename"))
                                                mBg.setImageURI(OtherUtils.getFileUrl(jsonObject.getString("filename")));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    PopLoading.getInstance().hide(EditInformationActivity.this);
                                }
                            });
                            // 1 * 5000 is 5000 ms, the same initial timeout every other request in
                            // this class uses.
                            int backgroundTimeOut = 1 * 5000;
                            // With Volley's default backoff multiplier of 1, each retry doubles
                            // the timeout, so three retries wait about 5 s, 10 s, 20 s and 40 s
                            // before the error listener runs.
                            backgroundRequest.setRetryPolicy(new DefaultRetryPolicy(backgroundTimeOut, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            MySingleton.getInstance().getRequestQueue().add(backgroundRequest);
                        } else {
                            PopLoading.getInstance().hide(EditInformationActivity.this);
                            ToastUtils.getInstance().showToast(EditInformationActivity.this, "上传文件失败");
                        }
                    } else {
                        PopLoading.getInstance().hide(EditInformationActivity.this);
                        ToastUtils.getInstance().showToast(EditInformationActivity.this, "上传文件失败");
                    }
                }

                @Override
                public void onFailure(int requestCode, int id, int state) {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    ToastUtils.getInstance().showToast(EditInformationActivity.this, "未知错误，保存失败");
                }
            });

        }
    };

    /**
     * Gallery-crop listener for the avatar; it follows the same upload-then-register chain as
     * backgroundListener, but calls the avatar-create endpoint with an "avatars" parameter.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bitmap, float ratio) {
            PopLoading.getInstance().setText("正在保存").show(EditInformationActivity.this);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bitmap), new IUploadCallback() {
                @Override
                public void onSuccess(int requestCode, ArrayList<UploadFile> uploadFiles) {
                    if (uploadFiles != null && !uploadFiles.isEmpty()) {
                        if (uploadFiles.get(0) != null && (uploadFiles.get(0).getFile_name() != null && !uploadFiles.get(0).getFile_name().isEmpty())) {
                            // Kept final so the response listener below can show this same name
                            // once the server accepts it.
                            final String filename = uploadFiles.get(0).getFile_name();
                            String avatarsUrl = ApiUtils.getApiAvatarCreate("&avatars=" + filename);
                            JsonObjectRequest avatarRequest = new JsonObjectRequest(avatarsUrl, null, new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        PopLoading.getInstance().hide(EditInformationActivity.this);
                                        if (!MySingleton.showErrorCode(EditInformationActivity.this, jsonObject)) {
                                            PopLoading.getInstance().hide(EditInformationActivity.this);
                                            // The avatar URL is built from the uploaded file name
                                            // captured above, not from anything in the reply.
                                            mAvatar.setImageURI(OtherUtils.getFileUrl(filename));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    PopLoading.getInstance().hide(EditInformationActivity.this);
                                }
                            });
                            int timeOut = 5 * 1000;
                            avatarRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            MySingleton.getInstance().getRequestQueue().add(avatarRequest);
                        } else {
                            PopLoading.getInstance().hide(EditInformationActivity.this);
                            ToastUtils.getInstance().showToast(EditInformationActivity.this, "上传文件失败");
                        }
                    } else {
                        PopLoading.getInstance().hide(EditInformationActivity.this);
                        ToastUtils.getInstance().showToast(EditInformationActivity.this, "上传文件失败");
                    }
                }

                @Override
                public void onFailure(int requestCode, int id, int state) {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    ToastUtils.getInstance().showToast(EditInformationActivity.this, "未知错误，保存失败");
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound before initDataForNet runs, because its response calls setData,
        // which writes into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_information_my);
        initView();
        initDataForNet();
    }

    private void initView() {
        mAvatar = (SimpleDraweeView) findViewById(R.id.edit_information_avatar);
        mBg = (SimpleDraweeView) findViewById(R.id.edit_information_bg);
        mName = (TextView) findViewById(R.id.edit_information_name);
        mBirthday = (TextView) findViewById(R.id.edit_information_birthday);
        mHeight = (TextView) findViewById(R.id.edit_information_height);
        mWeight = (TextView) findViewById(R.id.edit_information_weight);
        mJob = (TextView) findViewById(R.id.edit_information_job);
        mCity = (TextView) findViewById(R.id.edit_information_city);
        mSign = (TextView) findViewById(R.id.edit_information_sign);
        mLabel = (TextView) findViewById(R.id.edit_information_label);
        mGrildRecyclerview = (RecyclerView) findViewById(R.id.edit_information_label_grild);

        // The avatar view itself takes clicks; each other field is clicked through its surrounding
        // layout, and every click is routed to onClick.
        findViewById(R.id.backBtn).setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        findViewById(R.id.edit_information_edit_bg).setOnClickListener(this);
        findViewById(R.id.edit_information_name_layout).setOnClickListener(this);
        findViewById(R.id.edit_information_birthday_layout).setOnClickListener(this);
        findViewById(R.id.edit_information_height_layout).setOnClickListener(this);
        findViewById(R.id.edit_information_weight_layout).setOnClickListener(this);
        findViewById(R.id.edit_information_job_layout).setOnClickListener(this);
        findViewById(R.id.edit_information_city_layout).setOnClickListener(this);
        findViewById(R.id.edit_information_sign_layout).setOnClickListener(this);
        findViewById(R.id.edit_information_label_layout).setOnClickListener(this);
    }

    /**
     * Fetches the full profile with one request; until the reply arrives, user is not set by this
     * class, and the field dialogs that check it return early.
     */
    private void initDataForNet() {
        PopLoading.getInstance().setText("加载中").show(EditInformationActivity.this);
        // Pipe-separated list of the profile fields to request; setData reads each of these names
        // back from the parsed User.
        String fields = "nickname|birthday|birthday_type|sign|job|avatar|detail_height|detail_weight|background|tag_list|province|city";
        String url = ApiUtils.getApiUserInfo(fields);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    // fastjson maps the reply's keys onto User's properties; a parse failure is
                    // caught and printed, leaving the views empty, though the loading popup has
                    // already been hidden.
                    user = JSON.parseObject(jsonObject.toString(), User.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(EditInformationActivity.this);
            }
        });
        int timeOut = 5 * 1000;
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    private void setData() {
        // Guards against a failed or absent load, so none of the views is touched without data.
        if (user == null) return;
        mAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        mBg.setImageURI(OtherUtils.getFileUrl(user.getBackground()));
        mName.setText(user.getNickname());
        setBirthday();
        // An empty height shows the default "select" text; otherwise the raw value is inserted
        // into a format string, e.g. "170" into the height template.
        mHeight.setText(TextUtils.isEmpty(user.getDetail_height()) ? getResources().getString(R.string.edit_information_item_defaultselect) : String.format(getResources().getString(R.string.homepage_height_value), user.getDetail_height()));
        mWeight.setText(TextUtils.isEmpty(user.getDetail_weight()) ? getResources().getString(R.string.edit_information_item_defaultselect) : String.format(getResources().getString(R.string.homepage_weight_value), user.getDetail_weight()));
        mJob.setText(TextUtils.isEmpty(user.getJob()) ? getResources().getString(R.string.edit_information_secrecy) : user.getJob());
        // Home city is shown as "province-city"; showUserCity later splits this exact text on "-"
        // to preselect its dialog.
        mCity.setText(TextUtils.isEmpty(user.getProvince()) ? getResources().getString(R.string.edit_information_item_defaultselect) : user.getProvince() + "-" + user.getCity());
        mSign.setText(user.getSign());
        setLabel(user.getTag_list());
    }

    public void setLabel(final ArrayList<Tag> tagList) {
        // A null or empty tag list hides the grid and shows the default text in the label row
        // instead.
        if (tagList == null || tagList.size() == 0) {
            mGrildRecyclerview.setVisibility(View.GONE);
            mLabel.setText(getResources().getString(R.string.edit_information_item_defaultselect));
            return;
        }

        EditInformationLabelAdapter adapter = new EditInformationLabelAdapter(tagList, this);
        // The grid has 25 spans per row, and each tag takes a width that depends on its name, so
        // several short tags share a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 25);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span = name length + 2, except a 5-character name counts as 4: "ab" takes 4
                // spans (six such tags fill 24 of 25), a 5-character name takes 6, and a
                // 23-character name takes exactly 25, a full row.
                int length = tagList.get(position).getName().length();
                if (length == 5) {
                    length--;
                }
                length += 2;
                return length;
            }
        });
        mGrildRecyclerview.setLayoutManager(gridLayoutManager);
        mGrildRecyclerview.setAdapter(adapter);

        mGrildRecyclerview.setVisibility(View.VISIBLE);
        mLabel.setText(getResources().getString(R.string.edit_information_label_change));
    }

    private void setBirthday() {
        // Birthday is stored as a yyyyMMdd integer; anything above 10000000 has eight digits and
        // is split by position, e.g. 19900512 becomes "1990-05-12", and birthday_type 1 adds the
        // lunar-calendar marker.
        if (user.getBirthday() > 10000000)
            mBirthday.setText(String.valueOf(user.getBirthday()).substring(0, 4) + "-" + String.valueOf(user.getBirthday()).substring(4, 6) + "-" + String.valueOf(user.getBirthday()).substring(6, 8) + (user.getBirthday_type() == 1 ? "（农历）" : ""));
        else
            mBirthday.setText(getResources().getString(R.string.edit_information_item_defaultselect));
    }

    @Override
    public void onClick(View view) {
        // A click within 500 ms of the last handled one is dropped without updating
        // mLastClickTime: clicks at 1000 and 1300 ms keep only the first, and a third click at
        // 1600 ms passes because 600 ms have gone by since 1000.
        if (System.currentTimeMillis() - mLastClickTime < CLICK_TIME_INTERVAL) {
            return;
        }
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                startActivity(new Intent(this, SettingActivity.class));
                finish();
                break;
            case R.id.edit_information_avatar:
                setAvatar();
                break;
            case R.id.edit_information_edit_bg:
                setBackground();
                break;
            case R.id.edit_information_name_layout:
                showUserNickName();
                break;
            case R.id.edit_information_birthday_layout:
                showUserBirthday();
                break;
            case R.id.edit_information_height_layout:
                // Height and weight pass the current stored value so that the dialog can preselect
                // the matching entry.
                showUserHeightRange(user.getDetail_height());
                break;
            case R.id.edit_information_weight_layout:
                showUserWeightRange(user.getDetail_weight());
                break;
            case R.id.edit_information_job_layout:
                showUserJob();
                break;
            case R.id.edit_information_city_layout:
                showUserCity();
                break;
            case R.id.edit_information_sign_layout:
                showUserSign();
                break;
            case R.id.edit_information_label_layout:
                showUserLabel();
                break;
        }
        // The time is recorded after the switch for any handled click, including ids that match no
        // case.
        mLastClickTime = System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the profile untouched; on RESULT_OK the returned Intent is not
        // read, and only the changed field is fetched again from the server.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_INFORMATION_ITEM_SPEEK_BG:
                    uploadBackground();
                    break;
                case EDIT_INFORMATION_ITEM_SPEEK_AVATAR:
                    uploadAvatar();
                    break;
            }
        }
    }

    private void setBackground() {
        // Offers two sources: a recommended-backgrounds screen whose result comes back through
        // onActivityResult, or the gallery crop flow through backgroundListener.
        PopMenuView.getInstance().addMenu("选择推荐背景", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditInformationActivity.this, HomepageConverActivity.class);
                startActivityForResult(intent, EDIT_INFORMATION_ITEM_SPEEK_BG);
            }
        }).addMenu("从手机相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBackgroundPicker();
            }
        }).show(EditInformationActivity.this);
    }

    public void setPhotoAvatar() {
        // Opens the gallery picker with cropping and a size argument of 1024; the cropped bitmap
        // arrives in onImageCropCompleteListener.
        AndroidImagePicker.getInstance().pickAndCrop(EditInformationActivity.this, true, 1024, onImageCropCompleteListener);
    }

    private void setAvatar() {
        PopMenuView.getInstance().addMenu("选择推荐头像", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditInformationActivity.this, HomePageAvatarActivity.class);
                startActivityForResult(intent, EDIT_INFORMATION_ITEM_SPEEK_AVATAR);
            }
        }).addMenu("从手机相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPhotoAvatar();
            }
        }).show(EditInformationActivity.this);
    }

    private void openBackgroundPicker() {
        AndroidImagePicker.getInstance().pickAndCrop(EditInformationActivity.this, true, 1024, backgroundListener);
    }

    //重新获取头像
    public void uploadAvatar() {
        PopLoading.getInstance().setText("保存中").show(this);
        // Requests only the avatar field, then shows whatever avatar the server now holds.
        String url = ApiUtils.getApiUserInfo("avatar");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    if (!MySingleton.showErrorCode(EditInformationActivity.this, jsonObject)) {
                        String avatar = jsonObject.getString("avatar");
                        mAvatar.setImageURI(OtherUtils.getFileUrl(avatar));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(EditInformationActivity.this);
            }
        });
        int timeOut = 5 * 1000;
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    //选择身高弹窗
    public void showUserHeightRange(final String detail_height) {
        // Options come from a string-array resource, and each entry is compared to the stored
        // value by its text before "cm", so an entry "170cm" matches the stored "170".
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.edit_information_item_height));
        // Stays -1 when the stored height is empty or matches no entry, and that is passed on to
        // the dialog as the selected position.
        int position = -1;
        if (!TextUtils.isEmpty(detail_height)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).split("cm")[0].equals(detail_height)) {
                    position = i;
                    break;
                }
            }
        }

        // The dialog receives the options, the current value, the matched index and a title from
        // resources.
        final BottomDialog dialog = new BottomDialog(this, R.style.dialog, list, detail_height, position, getResources().getString(R.string.edit_information_dialog_height));
        dialog.setOnDialogClickListener(new BottomDialog.IOnDialogClickListener() {
            @Override
            public void onSaveListener(String select) {
                // Strips the unit back off the chosen entry so that the model and the server keep
                // only the number, e.g. "170cm" becomes "170".
                String height = select.split("cm")[0];
                user.setDetail_height(height);
                mHeight.setText(String.format(getResources().getString(R.string.homepage_height_value), height));
                HashMap<String, String> map = new HashMap<>();
                map.put(EDIT_KEY, EDIT_KEY_DETAIL_HEIGHT);
                map.put(EDIT_VALUE, user.getDetail_height());
                saveData(map);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //选择昵称弹窗
    private void showUserNickName() {
        if (user == null) return;
        // The callback only updates the model and the name text; unlike the job and signature
        // callbacks it sends no saveData request from here.
        EditInformationNicknameDialog dialog = new EditInformationNicknameDialog(this, user.getNickname(), new EditInformationNicknameDialog.UploadScuessListener() {
            @Override
            public void onScucess(String nickName) {
                user.setNickname(nickName);
                mName.setText(nickName);
            }
        });
    }

    //选择生日弹窗
    private void showUserBirthday() {
        if (user == null) return;
        EditInformationBirthdayDialog dialog = new EditInformationBirthdayDialog(this, user, new EditInformationBirthdayDialog.UploadScuessListener() {
            @Override
            public void onScucess(int birthday) {
                // The dialog hands back only a yyyyMMdd integer, so the type is reset to 0 and the
                // date is re-rendered through setBirthday without the lunar-calendar suffix.
                user.setBirthday(birthday);
                user.setBirthday_type(0);
                setBirthday();
            }
        });
        dialog.show();
    }

    //选择工作弹窗
    private void showUserJob() {
        if (user == null) return;
        EditInformationJobDialog dialog = new EditInformationJobDialog(this, user.getJob(), new EditInformationJobDialog.UploadScuessListener() {
            @Override
            public void onScucess(String job) {
                // A null job means nothing was chosen, and is ignored so that it never reaches the
                // model or the server.
                if (job != null) {
                    user.setJob(job);
                    mJob.setText(job);
                    HashMap<String, String> map = new HashMap<>();
                    map.put(EDIT_KEY, EDIT_KEY_JOB);
                    map.put(EDIT_VALUE, job);
                    saveData(map);
                }
            }
        });
        dialog.show();
    }

    //选择家乡弹窗
    private void showUserCity() {
        if (user == null) return;
        String city = "";
        String province = "";
        // The current province and city are recovered from the displayed "province-city" text; the
        // default "select" text or a name containing a further "-" gives a split length other than
        // 2, and both stay empty.
        String displayCity = mCity.getText().toString().trim();
        if (displayCity != null && !displayCity.equals("")) {
            String[] split = displayCity.split("-");
            if (split != null && split.length == 2) {
                province = split[0];
                city = split[1];
            }
        }
        final CityBottomDialog cityDialog = new CityBottomDialog(this, province, city);
        cityDialog.setOnDialogClickListener(new CityBottomDialog.IOnDialogClickListener() {
            @Override
            public void onSaveListener(String mProvince, String mCity) {
                // The callback's mCity parameter hides the TextView field of the same name, so the
                // field is reached through EditInformationActivity.this.
                EditInformationActivity.this.mCity.setText(mProvince + "-" + mCity);

                HashMap<String, String> map = new HashMap<>();
                // Province and city are sent together as two separate form keys, not as the
                // key/value pair saveData uses.
                map.put(EDIT_KEY_PROVINCE, mProvince);
                map.put(EDIT_KEY_CITY, mCity);
                saveCityProvince(map);

                cityDialog.dismiss();
            }
        });
        cityDialog.show();
    }

    //选择签名弹窗
    private void showUserSign() {
        if (user == null) return;
        EditInformationSignDialog dialog = new EditInformationSignDialog(this, user.getSign(), new EditInformationSignDialog.UploadScuessListener() {
            @Override
            public void onScucess(String str) {
                // A null signature is skipped; any other string, including an empty one, is saved.
                if (str != null) {
                    user.setSign(str);
                    mSign.setText(str);
                    HashMap<String, String> map = new HashMap<>();
                    map.put(EDIT_KEY, EDIT_KEY_SIGN);
                    map.put(EDIT_VALUE, str);
                    saveData(map);
                }
            }
        });
    }

    //选择体重弹窗
    private void showUserWeightRange(final String detail_weight) {
        // Matching works as in showUserHeightRange, on the part before "kg".
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.edit_information_item_weight));
        int position = -1;
        if (!TextUtils.isEmpty(detail_weight)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).split("kg")[0].equals(detail_weight)) {
                    position = i;
                    break;
                }
            }
        }

        // Same dialog as for height, built from the weight options with the weight title.
        final BottomDialog dialog = new BottomDialog(this, R.style.dialog, list, detail_weight, position, getResources().getString(R.string.edit_information_dialog_weight));
        dialog.setOnDialogClickListener(new BottomDialog.IOnDialogClickListener() {
            @Override
            public void onSaveListener(String select) {
                // Removes the "kg" unit, e.g. "60kg" becomes "60", before saving into the model
                // and the server.
                String weight = select.split("kg")[0];
                user.setDetail_weight(weight);
                mWeight.setText(String.format(getResources().getString(R.string.homepage_weight_value), weight));
                HashMap<String, String> map = new HashMap<>();
                map.put(EDIT_KEY, EDIT_KEY_DETAIL_WEIGHT);
                map.put(EDIT_VALUE, user.getDetail_weight());
                saveData(map);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //选择标签弹窗
    private void showUserLabel() {
        // The tag dialog returns the new list and setLabel rebuilds the grid from it; no profile
        // save is sent from here.
        EditInformationLabelDialog dialog = new EditInformationLabelDialog(this, new EditInformationLabelDialog.UploadScuessListener() {
            @Override
            public void onScucess(ArrayList<Tag> tagList) {
                setLabel(tagList);
            }
        });
        dialog.show();
    }

    private void uploadBackground() {
        PopLoading.getInstance().setText("保存中").show(EditInformationActivity.this);
        // Same pattern as uploadAvatar, for the background field read back after the
        // recommended-background screen returns.
        String url = ApiUtils.getApiUserInfo("background");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    if (!MySingleton.showErrorCode(EditInformationActivity.this, jsonObject)) {
                        // getString throws JSONException when "background" is missing; it is
                        // caught and printed, and the loading popup has already been hidden.
                        String background = jsonObject.getString("background");
                        mBg.setImageURI(OtherUtils.getFileUrl(background));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(EditInformationActivity.this);
            }
        });
        int timeOut = 5 * 1000;
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    private void saveData(final HashMap<String, String> map) {
        // An empty map is not sent, and no loading popup is shown for it.
        if (map.isEmpty()) return;
        PopLoading.getInstance().setText("正在保存").show(this);
        String apiUserSet = ApiUtils.getApiUserSet();
        NormalPostRequest normalPostRequest = new NormalPostRequest(apiUserSet, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                PopLoading.getInstance().hide(EditInformationActivity.this);
                if (!MySingleton.showErrorCode(EditInformationActivity.this, jsonObject)) {
                    ToastUtils.getInstance().showToast(EditInformationActivity.this, "资料保存成功");
                    // Marks this screen's result as OK once any save succeeds, so the screen that
                    // started it can tell something changed; there is no rollback, and the model
                    // and views keep the new value even when the save fails.
                    setResult(RESULT_OK);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(EditInformationActivity.this);
            }
        }, map);
        int timeOut = 5 * 1000;
        // Zero retries, so each save POST is sent once; a timeout only hides the loading popup,
        // with no message.
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
    }

    private void saveCityProvince(final HashMap<String, String> map) {
        if (map.isEmpty()) return;
        PopLoading.getInstance().setText("正在保存").show(EditInformationActivity.this);
        // Uses the user-update endpoint rather than the user-set endpoint of saveData; the success
        // and failure handling is otherwise the same.
        String apiUserUpdate = ApiUtils.getApiUserUpdate();
        NormalPostRequest normalPostRequest = new NormalPostRequest(apiUserUpdate, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                PopLoading.getInstance().hide(EditInformationActivity.this);
                if (!MySingleton.showErrorCode(EditInformationActivity.this, jsonObject)) {
                    ToastUtils.getInstance().showToast(EditInformationActivity.this, "资料保存成功");
                    setResult(RESULT_OK);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(EditInformationActivity.this);
            }
        }, map);
        int timeOut = 5 * 1000;
        // Like saveData, sent once with a 5 s timeout and no retry.
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
    }
}
