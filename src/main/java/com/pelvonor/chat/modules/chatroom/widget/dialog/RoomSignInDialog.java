/*
 * Shows a daily sign-in result in one of three layouts chosen by the prize list. No prizes shows a
 * message. Several prizes appear in a horizontal list. A single prize shows its image, name and
 * count over a rotating background. The day text and tips are set in every non-null case. Tapping
 * the root dismisses, and dismiss stops the rotation.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.modules.chatroom.adapter.RoomSignInAdapter;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class RoomSignInDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    private RelativeLayout mSuccessLayout;
    private SimpleDraweeView mSuccessImage;
    private TextView mSuccessContent;
    private TextView mSuccessCoin;
    private RelativeLayout mSuccessMoreLayout;
    private RecyclerView mSuccessRecycle;

    private RelativeLayout mNoGainLayout;
    private TextView mNoGainDescribe;

    private TextView mContinue;
    private TextView mSignDescribe;
    private ImageView mSignBg;

    /**
     * Result passed in at construction; it is only read in onCreate, so later changes to it are
     * not shown.
     */
    private SignSuccessBean mSignSuccessBean;

    public RoomSignInDialog(Context context,SignSuccessBean signSuccessBean) {
        super(context, R.style.dialog);
        // Content is set in the constructor so the lookups in onCreate find their views.
        setContentView(getLayoutInflater().inflate(R.layout.dialog_sign_in, null));
        mSignSuccessBean = signSuccessBean;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSuccessLayout = (RelativeLayout) findViewById(R.id.dialog_sign_in_succcess_layout);
        mSuccessImage = (SimpleDraweeView) findViewById(R.id.room_sign_in_image);
        mSuccessContent = (TextView) findViewById(R.id.room_sign_in_content);
        mSuccessCoin = (TextView) findViewById(R.id.room_sign_in_coin);
        mSuccessMoreLayout = (RelativeLayout) findViewById(R.id.dialog_sign_in_succcess_more_layout);
        mSuccessRecycle = (RecyclerView) findViewById(R.id.room_sign_in_recyclerview);

        mNoGainLayout = (RelativeLayout) findViewById(R.id.dialog_sign_in_nogain_layout);
        mNoGainDescribe = (TextView) findViewById(R.id.room_sign_in_nogain_describle);

        mContinue = (TextView) findViewById(R.id.dialog_sign_in_continue);
        mSignDescribe = (TextView) findViewById(R.id.dialog_sign_in_describle);
        mSignBg = (ImageView) findViewById(R.id.room_sign_in_image_bg);

        findViewById(R.id.dialog_sign_in_root).setOnClickListener(this);

        // A null bean leaves all three layouts at their layout-defined visibility and no text set.
        setSignData(mSignSuccessBean);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_sign_in_root:
                dismiss();
                break;
        }
    }

    private void setSignData(SignSuccessBean bean) {
        if (bean == null) {
            return;
        }
        // A null or empty prize list both lead to the no-gain layout with the bean's message.
        if (bean.getPrize() == null || bean.getPrize().isEmpty()) {
            mNoGainLayout.setVisibility(View.VISIBLE);
            mNoGainDescribe.setText(bean.getMsg());
        } else if (bean.getPrize().size() > 1) {
            mSuccessMoreLayout.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mSuccessRecycle.setLayoutManager(linearLayoutManager);
            mSuccessRecycle.setAdapter(new RoomSignInAdapter(mContext, bean.getPrize()));
        } else {
            mSuccessLayout.setVisibility(View.VISIBLE);
            // Here the list has exactly one entry, so index 0 is the only prize.
            mSuccessImage.setImageURI(OtherUtils.getFileUrl(bean.getPrize().get(0).getPic()));
            mSuccessContent.setText(bean.getPrize().get(0).getName());
            // The count is prefixed with "x"; a number of 5 shows "x5".
            mSuccessCoin.setText("x" + bean.getPrize().get(0).getNumber());
            // The rotating background runs only for the single-prize layout.
            startAnimation();
        }
        // Set regardless of which prize layout was chosen.
        mContinue.setText(bean.getDay_text());
        mSignDescribe.setText(bean.getTips());

    }

    private void startAnimation() {
        // Rotates a full turn around the view's center.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Repeats without end, so it runs until dismiss clears it.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());// 不停顿
        rotateAnimation.setFillAfter(true);
        // One turn per 3600 ms is a steady 100 degrees per second.
        rotateAnimation.setDuration(3600);

        mSignBg.startAnimation(rotateAnimation);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only clears when an animation was started, that is, in the single-prize case.
        if (mSignBg.getAnimation() != null) {
            mSignBg.clearAnimation();
        }
    }
}
