/*
 * Shows the outcome of a successful prize claim: the picture and count of the first entry in the
 * bean's prize list, over a spinning background image. Any tap on the root closes the dialog and
 * stops the rotation.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.TeacherWinSuccessBean;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class RoomTeacherWinSuccessDialog extends Dialog{
    private TeacherWinSuccessBean mTeacherWinSuccessBean;
    private ImageView mAnimationImage;

    public RoomTeacherWinSuccessDialog(Context context, TeacherWinSuccessBean teacherWinSuccessBean) {
        super(context, R.style.dialog);
        View mView = getLayoutInflater().inflate(R.layout.dialog_teacher_win_success, null);
        setContentView(mView);
        mTeacherWinSuccessBean = teacherWinSuccessBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationImage = findViewById(R.id.dialog_teacher_win_success_ani);
        findViewById(R.id.dialog_teacher_win_success_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Only the first prize is shown. With a null bean, a null list or an empty list, the views
        // keep their layout defaults and no rotation starts.
        if (mTeacherWinSuccessBean != null && mTeacherWinSuccessBean.getPrize() != null && !(mTeacherWinSuccessBean.getPrize().isEmpty())){
            SimpleDraweeView image = findViewById(R.id.dialog_teacher_win_success_image);
            TextView money = findViewById(R.id.dialog_teacher_win_success_jifen);

            image.setImageURI(OtherUtils.getFileUrl(mTeacherWinSuccessBean.getPrize().get(0).getPic()));
            // The count is shown with a leading x, so number 3 becomes x3.
            money.setText("x" + mTeacherWinSuccessBean.getPrize().get(0).getNumber());
            startAnimation();
        }
    }

    /**
     * Same rotation as in RoomTeacherWinDialog: one full turn around the centre every 3600 ms, at
     * a linear rate, repeating until cleared.
     */
    private void startAnimation() {
        RotateAnimation img_rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        img_rotate.setRepeatCount(Animation.INFINITE);
        img_rotate.setInterpolator(new LinearInterpolator());
        img_rotate.setFillAfter(true);
        img_rotate.setDuration(3600);
        if (mAnimationImage != null) {
            mAnimationImage.startAnimation(img_rotate);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // getAnimation is null when no prize was shown, because startAnimation never ran, so there
        // is nothing to clear.
        if (mAnimationImage != null && mAnimationImage.getAnimation() != null){
            mAnimationImage.clearAnimation();
        }
    }
}
