/*
 * Dialog that shows rule text passed to its constructor and closes when the close button or the
 * root view is tapped.
 */
package com.pelvonor.chat.modules.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quezhao.huakui.R;

public class RankRuleDialog extends Dialog implements View.OnClickListener{
    private String mRuleContent;
    private String mRuleTitle;

    public RankRuleDialog(Context context,  String content,String title) {
        super(context, R.style.dialog);
        this.mRuleContent = content;
        this.mRuleTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         /*全面屏设配*/
        Window window = getWindow();
        // On API 19 and later it replaces the window animations with the AppBaseTheme style and
        // asks for a translucent status bar.
        if(Build.VERSION.SDK_INT >= 19) {
            if (getWindow() != null) {
                getWindow().setWindowAnimations(R.style.AppBaseTheme);//此处去掉出组件的动画
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        super.setContentView(R.layout.dialog_rank_rule);

        // When the content is null, the text view keeps whatever the layout gives it.
        if(mRuleContent != null) {
            TextView ruleTv = ((TextView) findViewById(R.id.rank_dialog_rule_tv));
            ruleTv.setText(mRuleContent);
        }

        findViewById(R.id.rank_dialog_close).setOnClickListener(this);
        // Taps on the root that no child handles also dismiss the dialog.
        findViewById(R.id.rank_dialog_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rank_dialog_root:
            case R.id.rank_dialog_close:
                dismiss();
                break;
        }
    }
}
