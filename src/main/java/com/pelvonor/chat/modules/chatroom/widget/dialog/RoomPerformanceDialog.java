/*
 * Displays a user's avatar, level icon, noble icon, name and a message in a centered, full-width
 * dialog. The background is not dimmed. Its only button closes it. upDate replaces just the
 * message text, and only once the views exist.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

/**
 * Shows an avatar, level badge, noble badge, name and text. setContent may run before the first
 * show, which binds them in onCreate, or later, which binds them at once.
 */
public class RoomPerformanceDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private SimpleDraweeView iv_gift;
    private ImageView user_livel,user_noob;
    private TextView yes;
    private TextView tv_name;
    private TextView tv_content;
    /**
     * Stored by setContent so onCreate can bind them if the dialog is not yet shown.
     */
    private String mContent,mAvatar;
    private int mLivel;
    private String mName;
    private String mNoob;

    public RoomPerformanceDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }
    public void setContent(String avatar, int livel ,String  noob ,String name ,String s) {
        this.mAvatar = avatar;
        this.mContent = s;
        this.mLivel = livel;
        this.mName = name;
        this.mNoob = noob;
        // tv_name is assigned only in onCreate, so a non-null value means the views are bound and
        // can be updated now.
        if (tv_name != null) {
            showContent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= 19 && window != null){
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.setContentView(R.layout.room_preformance_dialog);
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Zero dim leaves the content behind the dialog fully visible.
            lp.dimAmount = 0.0f;
            window.setAttributes(lp);
        }
        iv_gift = findViewById(R.id.iv_gift);
        user_livel = findViewById(R.id.user_livel);
        user_noob = findViewById(R.id.user_noob);
        tv_name = findViewById(R.id.tv_name);
        tv_content = findViewById(R.id.tv_content);
        yes = findViewById(R.id.tv_sure);
        yes.setOnClickListener(this);
        // Binds whatever setContent stored; if it never ran, the avatar is null and level 0 hides
        // the level icon.
        showContent();
    }

    private void showContent() {
        iv_gift.setImageURI(OtherUtils.getFileUrl(mAvatar));
        // The noble value is a numeric string; empty, null or values of 0 or less hide the icon. A
        // non-numeric string makes Integer.valueOf throw.
        if(!TextUtils.isEmpty(mNoob) && Integer.valueOf(mNoob) > 0){
            user_noob.setVisibility(View.VISIBLE);
            // Rank n maps to index n - 1, so "3" shows imageNoble[2].
            user_noob.setImageResource(ImageRes.imageNoble[Integer.valueOf(mNoob) - 1 ]);
        }else{
            user_noob.setVisibility(View.GONE);
        }
        // Levels past the last icon are clamped; with 10 icons, level 15 uses index 9.
        user_livel.setImageResource(ImageRes.imageLiveLevelRes[Math.min(mLivel, ImageRes.imageLiveLevelRes.length - 1)]);
        // Level 0 hides the icon even though a resource was just set on it.
        user_livel.setVisibility(mLivel == 0 ?View.GONE :View.VISIBLE);
        tv_content.setText(mContent);
        tv_name.setText(mName);
    }

    /**
     * Called before onCreate, the text is dropped, not stored, and showContent later shows
     * mContent instead.
     */
    public void upDate(String s) {
        if (tv_content != null){
            tv_content.setText(s);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_sure:
                dismiss();
                break;
        }
    }
}
