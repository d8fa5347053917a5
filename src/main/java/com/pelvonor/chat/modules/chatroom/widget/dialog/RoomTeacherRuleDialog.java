/*
 * Shows the rule text passed in as content. Tapping the root or the acknowledge button just closes
 * it, while the apprentice button closes it and opens InviteActivity.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.modules.invite.InviteActivity;
import com.quezhao.huakui.R;

public class RoomTeacherRuleDialog extends Dialog implements View.OnClickListener{
    private static final String TAG = "RoomTeacherRuleDialog";
    private Context mContext;
    private TextView mRuleContent;
    private String mContent;
    public RoomTeacherRuleDialog(Context context, String content) {
        super(context, R.style.dialog);
        View mView = getLayoutInflater().inflate(R.layout.dialog_teacher_rule, null);
        super.setContentView(mView);
        mContext = context;
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRuleContent = findViewById(R.id.dialog_teacher_rule_content);
        mRuleContent.setText(mContent);

        findViewById(R.id.dialog_teacher_rule_root).setOnClickListener(this);
        findViewById(R.id.teacher_draw_know).setOnClickListener(this);
        View getTeacher = findViewById(R.id.teacher_get_apprentice);
        getTeacher.setOnClickListener(this);

        // When the host is InviteActivity itself, the divider and the button that would open that
        // same screen are hidden.
        if (mContext instanceof InviteActivity){
            findViewById(R.id.view_line).setVisibility(View.GONE);
            getTeacher.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_teacher_rule_root:
            case R.id.teacher_draw_know:
                dismiss();
                break;

            case R.id.teacher_get_apprentice:
                // Dismissed before the context check, so the dialog closes even when no activity
                // can be started.
                dismiss();
                if (mContext != null)
                    mContext.startActivity(new Intent(mContext, InviteActivity.class));
                break;
        }
    }
}
