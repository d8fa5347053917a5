/*
 * Shows a single-column wheel picker as a full-width sheet at the bottom of the screen and reports
 * the chosen string. The list, the starting index, the starting text and the title come through
 * the six-argument constructor. onCreate() hands them to the WheelView, whose listener keeps
 * mSelectedContemt in step with the wheel. Save passes that string to IOnDialogClickListener
 * without dismissing, while Cancel or a tap on the root view closes the dialog.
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

import com.pelvonor.chat.modules.me.task.WheelView;
import com.quezhao.huakui.R;

import java.util.List;

public class BottomDialog extends Dialog implements View.OnClickListener {

    private List<String> dataList;
    private TextView mCancel;
    private TextView mSave;
    private TextView mTtile;
    private WheelView mWheelView;
    private Context mContext;
    private IOnDialogClickListener mIOnDialogClickListener;
    private int mSelectedPosition;

    public void setOnDialogClickListener(IOnDialogClickListener listener) {
        this.mIOnDialogClickListener = listener;
    }

    /**
     * The one- and two-argument constructors leave the list, the title and the selected text null
     * and the position 0.
     */
    public BottomDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * The last string reported by the wheel, or the constructor's starting value; Save sends it
     * only when it is non-null.
     */
    private String mSelectedContemt;
    private String mSelectedTitle;

    public BottomDialog(Context context, int themeResId, List<String> list, String content, int position, String title) {
        super(context, themeResId);
        mContext = context;
        this.dataList = list;
        this.mSelectedPosition = position;
        // A position of -1 means there is no previous choice, so the text starts as the first item
        // and the list must then be non-empty. Any other position keeps content as passed, even if
        // it differs from the item at that index.
        this.mSelectedContemt = mSelectedPosition == -1 ? list.get(0) : content;
        this.mSelectedTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The translucent status-bar flag is added only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.custmview_wheel_view);
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // A full-width sheet at the bottom.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);
        mCancel = (TextView) findViewById(R.id.bottom_dialog_cancel);
        mSave = (TextView) findViewById(R.id.bottom_dialog_save);
        mTtile = (TextView) findViewById(R.id.bottom_dialog_title);
        mWheelView = (WheelView) findViewById(R.id.wheel_view_wv);
        mWheelView.setOffset(1);
        // Items are loaded before the selection index is applied, because that index refers into
        // this list.
        mWheelView.setItems(dataList);
        mWheelView.setSeletion(mSelectedPosition);
        mTtile.setText(mSelectedTitle);
        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {
                mSelectedContemt = item;
            }
        });
        mCancel.setOnClickListener(this);
        mSave.setOnClickListener(this);
        findViewById(R.id.wheel_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_dialog_cancel:
            case R.id.wheel_root://取消, 空白都可以点击取消
                dismiss();
                break;
            case R.id.bottom_dialog_save://保存
                // Save does not dismiss the dialog; the listener decides whether to close it.
                if (mIOnDialogClickListener != null && mSelectedContemt != null) {
                    mIOnDialogClickListener.onSaveListener(mSelectedContemt);
                }
                break;
        }

    }

    public interface IOnDialogClickListener {
        void onSaveListener(String selectedContent);
    }

}
