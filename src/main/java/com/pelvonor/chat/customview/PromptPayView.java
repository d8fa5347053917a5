/*
 * Shows a payment prompt dialog with a message, close and OK buttons, and a checkbox row whose
 * state callers read through getSelect. show builds the dialog once and rebinds the text and
 * listeners on each call, while showDialog puts it on screen. If show has not run, showDialog does
 * nothing. The OK button is wired only when a yes listener was set before show.
 */
package com.pelvonor.chat.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quezhao.huakui.R;

public class PromptPayView implements View.OnClickListener {
    private Dialog mDialog;
    private Context context;
    private ImageView iv_select;
    private String text;
    /**
     * Starts checked; each tap on the select row flips it.
     */
    private boolean isSelected =true;
    private View.OnClickListener onYesClickListener;

    public PromptPayView(Context context) {
        this.context = context;
    }

    public void show() {
        if (null == context) {
            return;
        }
        // The dialog is built once and reused, so later show calls only refresh its text and
        // listeners.
        if (null == mDialog) {
            ViewGroup vg = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.prompt_pay_layout, null);
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            // Window features must be requested before setContentView, so this call comes first.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(vg);
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.getWindow().getAttributes();
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mDialog.setCancelable(true);
        }
        TextView tv=(TextView) mDialog.findViewById(R.id.tv_content);
        tv.setText(text);
        mDialog.findViewById(R.id.btn_close).setOnClickListener(this);
        mDialog.findViewById(R.id.ll_select).setOnClickListener(this);
        iv_select=(ImageView) mDialog.findViewById(R.id.iv_select);
        // Without a yes listener the OK button gets no handler, which also keeps the btn_ok case
        // in onClick from calling a null listener.
        if (onYesClickListener!=null) {
            mDialog.findViewById(R.id.btn_ok).setOnClickListener(this);
        }
    }
    public void showDialog()
    {
        if (null!=mDialog && !mDialog.isShowing())
        {
            mDialog.show();
        }
    }
    public void setText(String text)
    {
        this.text = text;
    }

    public void setYesClickListener(View.OnClickListener onYesClickListener) {
        this.onYesClickListener = onYesClickListener;
    }
    public boolean getSelect(){
        return isSelected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_ok:
                // The dialog closes before the caller's listener runs.
                dismiss();
                onYesClickListener.onClick(v);
                break;
            case R.id.ll_select:
                select();
                break;
            default:
                break;
        }
    }

    private void dismiss() {
        mDialog.dismiss();
    }
    /**
     * Toggles the flag and swaps the checkbox icon to match; iv_select is assigned in show, so
     * show must have run first.
     */
    private void select(){
        if(!isSelected){
            isSelected=true;
            iv_select.setImageResource(R.drawable.icon_zhifujinbi_xuankuang_hover);
        }else if(isSelected){
            isSelected=false;
            iv_select.setImageResource(R.drawable.icon_zhifujinbi_xuankuang_normal);
        }
    }
}
