/*
 * Centered, full-width dialog over a 0.7 dim that shows one text given to its constructor and
 * closes when its cancel image is tapped. The text is stored at construction and only applied in
 * onCreate, once the layout and its views exist.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quezhao.huakui.R;

public class ShuiJingQiuDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView mContentTv;
    private SimpleDraweeView mShuijingqiuCancel;
    private String mContent;

    public ShuiJingQiuDialog(Context context, String content) {
        super(context, R.style.dialog);
        mContext = context;
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The translucent status flag is added only from API 19 on and only when the dialog has a
        // window.
        if (Build.VERSION.SDK_INT >= 19) { //设置状态栏透明
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        super.setContentView(R.layout.dialog_shuijingqiu);
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.dimAmount = 0.7f;
            window.setAttributes(layoutParams);
        }


        // The content view id is taken from the com.fy.tablayout R class, not from the app's own
        // R.
        mContentTv = (TextView) findViewById(com.fy.tablayout.R.id.content);
        mShuijingqiuCancel = (SimpleDraweeView) findViewById(R.id.shuijingqiu_cancel);
        mShuijingqiuCancel.setOnClickListener(this);
        mContentTv.setText(mContent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shuijingqiu_cancel:
                dismiss();
                break;
            default:
        }
    }
}
