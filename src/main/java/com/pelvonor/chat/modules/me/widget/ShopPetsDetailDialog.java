/*
 * Full-screen, bottom-anchored dialog that loads a shop item's details, lists its purchase options
 * and lets the user preview and buy the item. onCreate sets up the window, binds the views and
 * adapter and calls initData. setData parses initData's response into a PetDetail and spreads it
 * across the two images, name, button label, option list and expiry text. The buy button sends the
 * detail's first action with the params of the option the adapter reports as checked. The preview
 * button plays a show animation, then a Handler message waits two seconds before the hide
 * animation runs and the preview layout is hidden.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PetDetail;
import com.pelvonor.chat.modules.me.adapter.ShopPetsDetailAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class ShopPetsDetailDialog extends Dialog implements View.OnClickListener {
    /**
     * Posted when the preview show animation ends; MyHandler answers it by starting the hide
     * animation.
     */
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private ShopPetsDetailAdapter mDetailAdapter;
    private SimpleDraweeView mAvarar, mPet, mPreviewPet;
    private TextView mName, mPreview, mBtn, mTime;
    private ImageView mClose;
    /**
     * Set once by the constructor; together they choose which detail initData fetches.
     */
    private String mParams, mAction;
    private onPaySuccessListener mListener;
    /**
     * Stays null until a detail response parses, and the buy branch checks it, so a tap before
     * loading does nothing.
     */
    private PetDetail mPetDetail;
    private MyHandler myHandler;
    private ConstraintLayout mPreviewLayout;

    /**
     * Only stores the arguments. Views are looked up in onCreate, which runs when the dialog is
     * first shown.
     */
    public ShopPetsDetailDialog(Context context, String params, String action, onPaySuccessListener listener) {
        super(context, R.style.dialog);
        mContext = context;
        mParams = params;
        mAction = action;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat onward, so the flag is added only on
        // those versions.
        if (  Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT &&null!= window) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView(R.layout.dialog_shop_pets_detail);
        if (window != null){
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            // BOTTOM gravity with MATCH_PARENT width and height fills the screen. A dimAmount of
            // 0.1 on the 0-to-1 scale gives only a light dim behind the dialog.
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.1f;
            window.setAttributes(params);
        }
        // Created inside onCreate, so the handler is bound to the main thread's looper and
        // startExitAnim runs on the UI thread.
        myHandler = new MyHandler();
        mAvarar = findViewById(R.id.shop_avatar);
        mName = findViewById(R.id.shop_name);
        mPet = findViewById(R.id.shop_pet);
        mPreview = findViewById(R.id.shop_preview);
        mRecyclerView = findViewById(R.id.shop_recycle);
        mBtn = findViewById(R.id.shop_btn);
        mClose = findViewById(R.id.shop_close);
        mPreviewLayout = findViewById(R.id.preview_layout);
        mPreviewPet = findViewById(R.id.shop_pet_preview);
        mTime = findViewById(R.id.shop_time);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mDetailAdapter = new ShopPetsDetailAdapter(mContext);
        mRecyclerView.setAdapter(mDetailAdapter);
        // The cast relies on the RecyclerView's default item animator being a SimpleItemAnimator.
        // Turning off change animations stops changed rows from cross-fading when the adapter
        // redraws them.
        SimpleItemAnimator defaultItemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        defaultItemAnimator.setChangeDuration(0);
        mRecyclerView.setHasFixedSize(true);
        mClose.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mPreview.setOnClickListener(this);
        // A tap on the root view dismisses the dialog, just as the close button does.
        findViewById(R.id.root).setOnClickListener(this);
        initData();
    }

    /**
     * Returns without a request when either the action or the params string is empty. The params
     * get a leading "&", so "id=7" becomes "&id=7", and this goes to getApiShop together with the
     * action. Network errors are ignored and leave the dialog empty.
     */
    public void initData() {
        if (TextUtils.isEmpty(mAction) || TextUtils.isEmpty(mParams)) {
            return;
        }
        String param = "&" + mParams;
        String url = ApiUtils.getApiShop(mAction, param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Any exception here, including a null parse result or a missing field, is caught and logged.
     * Views filled before the failure keep their new values, and the rest keep their old ones.
     */
    private void setData(JSONObject object) {
        try {
            mPetDetail = JSON.parseObject(object.toString(), PetDetail.class);
            mAvarar.setImageURI(OtherUtils.getFileUrl(mPetDetail.getPic()));
            mName.setText(mPetDetail.getName());


            // Both the pet view and the preview view get a Fresco controller with auto-play, so
            // animated images run. Passing the old controller lets Fresco reuse it rather than
            // build a new one.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(OtherUtils.getFileUrl(mPetDetail.getAvatar_pic())))
                    .setOldController(mPet.getController())
                    .build();
            mPet.setController(draweeController);

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(OtherUtils.getFileUrl(mPetDetail.getEffect_pic())))
                    .setOldController(mPreviewPet.getController())
                    .build();
            mPreviewPet.setController(controller);
            // Only the first action's text labels the button, which matches the buy branch, since
            // that branch also sends the first action.
            if (null != mPetDetail.getActions() && mPetDetail.getActions().size() > 0) {
                mBtn.setText(mPetDetail.getActions().get(0).getButton_text());
            }

            mDetailAdapter.addAll(mPetDetail.getOption());
            mTime.setText(mPetDetail.getExpires_in_text());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the action and the checked option's params through getApiShop with the same "&" prefix
     * as initData. When showErrorCode returns false, the server's "msg" is toasted if present, the
     * listener runs, and the dialog then dismisses. An exception raised on the way is only logged.
     */
    private void buy(String action, String params) {
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(action)) {
            return;
        }
        String param = "&" + params;
        String url = ApiUtils.getApiShop(action, param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        if (response.has("msg")){
                            ToastUtils.getInstance().showToast(mContext, response.getString("msg"));
                        }

                        if (null != mListener) {
                            mListener.onSuccess();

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
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                dismiss();
                break;
            case R.id.shop_close:
                dismiss();
                break;
            // Buys only when the detail has at least one action and the adapter reports a checked
            // option; otherwise the tap does nothing.
            case R.id.shop_btn:
                if (null != mPetDetail && null != mPetDetail.getActions() && mPetDetail.getActions().size() > 0) {
                    if (null != mDetailAdapter && mDetailAdapter.getCheckedPosition() != null) {
                        buy(mPetDetail.getActions().get(0).getAction(), mDetailAdapter.getCheckedPosition().getParams());
                    }
                }
                break;
            case R.id.shop_preview:
                preview();
                break;

        }
    }
    /**
     * Makes the preview layout visible first so the show animation on the preview image can be
     * seen. When the animation ends, the hide message is posted with a 2000 ms delay.
     */
    private void preview(){
        mPreviewLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_shop_preview_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                myHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_HIDE, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mPreviewPet.startAnimation(animation);

    }
    /**
     * Uses a decelerating curve. The preview layout is set to GONE only when the animation ends,
     * so the image stays visible while it animates out.
     */
    private void startExitAnim(){
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_shop_preview_hide);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPreviewLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mPreviewPet.startAnimation(animation);
    }

    /**
     * An inner, non-static Handler, so it can call startExitAnim on the dialog that created it.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_WHAT_START_HIDE){
                startExitAnim();
            }
        }
    }


    /**
     * Called after a purchase response passes the error check, just before the dialog dismisses.
     */
    public interface onPaySuccessListener {
        void onSuccess();
    }
}
