/*
 * Shows a full-screen, transparent, title-less dialog with two actions: close it, or close it and
 * open the coin-detail screen. showRoomAwardedDialog builds or reuses the dialog, binds its views
 * and registers this object as the click handler. onClick then acts on the same mDialog field and
 * sets it to null on dismiss, so the next show builds a new dialog.
 */
package com.pelvonor.chat.modules.session.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.modules.me.CoinsDetailActivity;
import com.quezhao.huakui.R;

public class RoomAwardedTodayDialog implements View.OnClickListener {

    private Context mContext;
    private Dialog mDialog;
    private ImageView mClose;
    private TextView mAwardedToday;
    private TextView mRechargeToday;
    private TextView mExpendToday;
    private TextView mShowDetail;

    /**
     * Does nothing on a null context. A dialog already on screen is dismissed and rebuilt, while
     * one that exists but is hidden is reused as it is.
     */
    public void showRoomAwardedDialog(Context context) {
        if (context == null) {
            return;
        }
        mContext = context;

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // requestWindowFeature has to come before setContentView, since Android rejects window
            // features once content has been added.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.fragment_room_awarded_today);
        }
        // Views are looked up on every call, so the fields point at the current dialog's layout
        // even after a rebuild.
        mClose = (ImageView) mDialog.findViewById(R.id.dialog_awarded_close);
        mAwardedToday = (TextView) mDialog.findViewById(R.id.tv_awarded_today);
        mRechargeToday = (TextView) mDialog.findViewById(R.id.tv_recharge_today);
        mExpendToday = (TextView) mDialog.findViewById(R.id.tv_expend_today);
        mShowDetail = (TextView) mDialog.findViewById(R.id.tv_show_detail);

        initData();

        mClose.setOnClickListener(this);
        mShowDetail.setOnClickListener(this);

        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_awarded_close:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                break;
            case R.id.tv_show_detail:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                // mContext is held apart from the dialog, so the activity can still be started
                // after mDialog has been cleared.
                Intent intent = new Intent(mContext, CoinsDetailActivity.class);
                intent.putExtra("flow", "in");
                mContext.startActivity(intent);
                break;
        }
    }
}
