/*
 * Bottom sheet for choosing a birthday on a Gregorian/lunar calendar view and saving it to the
 * server. onCreate seeds the picker from the User's stored birthday, an int in yyyyMMdd form.
 * Confirming turns the chosen date back into that form and sends it with birthday_type 0. Only
 * when showErrorCode returns false is the shared User object updated and the new value passed to
 * the listener, and then the dialog closes.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.carbs.android.gregorianlunarcalendar.library.data.ChineseCalendar;
import cn.carbs.android.gregorianlunarcalendar.library.view.GregorianLunarCalendarView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 生日填写的dialog
 */
public class EditInformationBirthdayDialog extends Dialog implements View.OnClickListener {
    private GregorianLunarCalendarView mDialogCalendar;
    private TextView mDialogCancel;
    private TextView mDialogComfirm;
    private Context mContext;
    /**
     * This object is shared with the caller. On success the new birthday and type are written
     * straight into it, so the caller sees the change without re-reading anything.
     */
    private User mUser;
    private UploadScuessListener mUploadScuessListener;

    public EditInformationBirthdayDialog(Context context, User user, UploadScuessListener uploadScuessListener) {
        super(context, R.style.dialog);
        this.mUser = user;
        this.mContext = context;
        this.mUploadScuessListener = uploadScuessListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // On KitKat and later, the status bar is made translucent, but only when a window exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.dialog_birthday);

        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams wlp = window.getAttributes();
            // The sheet sits at the bottom of the screen, fills the full width and is as tall as
            // its content.
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }

        mDialogCalendar = findViewById(R.id.dialog_calendar);
        mDialogComfirm = findViewById(R.id.dialog_confirm);
        mDialogCancel = findViewById(R.id.dialog_cancel);

        if (mUser != null) {
            // The calendar starts at the current date and keeps it when the stored birthday is
            // 10000000 or less.
            Calendar calendar = Calendar.getInstance();
            // 生日为yyyyMMdd格式时解析为初始日期
            if (mUser.getBirthday() > 10000000) {
                // The first four digits give the year, the next two the month and the next two the
                // day. For example, 19950307 gives 1995, 3 and 7.
                int year = Integer.parseInt(String.valueOf(mUser.getBirthday()).substring(0, 4));
                int month = Integer.parseInt(String.valueOf(mUser.getBirthday()).substring(4, 6));
                int day = Integer.parseInt(String.valueOf(mUser.getBirthday()).substring(6, 8));
                // Calendar months start at 0, so March (3) is set as 2.
                calendar.set(year, month - 1, day);
            }
            // The flag is false only when birthday_type is 1. Any other type, including 0, passes
            // true. When mUser is null, init is not called here.
            mDialogCalendar.init(calendar, mUser.getBirthday_type() == 1 ? false : true);
        }

        mDialogComfirm.setOnClickListener(this);
        mDialogCancel.setOnClickListener(this);
        //设置空白处点击消失
        findViewById(R.id.dialog_root).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Cancel and a tap on the root both dismiss. Confirm dismisses only after the server
        // accepts the new birthday.
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dismiss();
                break;
            case R.id.dialog_confirm:
                updateBirthday();
                break;
            case R.id.dialog_root:
                dismiss();
                break;
        }
    }

    private void updateBirthday() {
        // Without a User or a context there is nothing to update and no popup can be shown, so the
        // method returns.
        if (mUser == null || mContext == null) {
            return;
        }

        // The picker's calendar is cast to ChineseCalendar and read with the standard Calendar
        // fields.
        ChineseCalendar calendar = (ChineseCalendar) mDialogCalendar.getCalendarData().getCalendar();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so 1 is added to get the month as people count it.
        int month =calendar.get(Calendar.MONTH) + 1;
        // Example: 9 March 2001 reads as 2001, 3 and 9. If format2Num pads to two digits, these
        // are joined into 20010309, the same layout onCreate parses.
        int day = calendar.get(Calendar.DATE);
        //设置生日
        final int birthday = Integer.parseInt(String.valueOf(year) + OtherUtils.format2Num(month) + OtherUtils.format2Num(day));
       //设置生日 固定为阳历 代码写死为0
        final int birthdayType = 0;
        // Both the success and error listeners hide this loading popup.
        PopLoading.getInstance().setText("保存中").show(mContext);
        // mUser takes the new birthday and type 0 only after the server accepts them.
        String url = ApiUtils.getApiUserUpdate("&birthday=" + birthday + "&birthday_type=" + birthdayType);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(mContext);
                            // Success means showErrorCode returns false. Otherwise the dialog
                            // stays open with the chosen date.
                            if (!MySingleton.showErrorCode(mContext, response)) {
                                mUser.setBirthday(birthday);
                                mUser.setBirthday_type(birthdayType);
                                if (mUploadScuessListener != null) {
                                    // The listener receives the saved yyyyMMdd int, read back from
                                    // the updated User.
                                    mUploadScuessListener.onScucess(mUser.getBirthday());
                                }
                                dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the popup is hidden, but the User is left unchanged and the
                // dialog stays open.
                PopLoading.getInstance().hide(mContext);
            }
        });
        // The timeout is 5000 ms, and Volley retries up to three times.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //保存日期成功之后的callback
    public interface UploadScuessListener {
        /**
         * Called after the User has been updated and before the dialog is dismissed.
         */
        void onScucess(int mBirthdayDate);
    }
}
