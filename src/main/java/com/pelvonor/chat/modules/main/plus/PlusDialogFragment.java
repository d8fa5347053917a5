/*
 * Shows the publish options as a sheet docked to the bottom of the screen, with entries for a live
 * room, a voice room and a post. onAttach stores the host activity, onCreateView builds and styles
 * the view once, and initView hooks each entry to onClick. Each click closes the sheet first and
 * then acts on the view id: the room entries go through RoomController, and the post entry opens a
 * multi-image picker whose callback launches DynamicEditActivity.
 */
package com.pelvonor.chat.modules.main.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.pelvonor.chat.modules.dynamic.activity.DynamicEditActivity;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

public class PlusDialogFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Host activity saved in onAttach; the picker call and the long-press editor launch use it as
     * their context.
     */
    private Activity mActivity;

    private ImageView mIvPublishDynamics;
    private ImageView mIvStartLive;
    private ImageView mIvVoiceRoom;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // rootView is cached, so inflation, window styling and listener wiring run only on the
        // first call for this instance; later calls reuse the same tree.
        if (rootView == null) {
            Window window = getDialog().getWindow();
            rootView = inflater.inflate(R.layout.main_dialog_fragment_plus, (ViewGroup) window.findViewById(android.R.id.content), false);

            // 去掉默认的 padding
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Bottom gravity plus full width and content height make the dialog sit as a sheet
            // along the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置动画
            window.setWindowAnimations(R.style.AnimationFloatingActionButton);

            initView();
        }

        // A reused rootView can still belong to the previous dialog's container, and a view with a
        // parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initView() {
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        rootView.findViewById(R.id.rl_start_Live).setOnClickListener(this);
        rootView.findViewById(R.id.rl_voice_room).setOnClickListener(this);
        rootView.findViewById(R.id.rl_publish_dynamics).setOnClickListener(this);

        // Long press skips the image picker and opens the editor with has_img false, instead of
        // true as in the picker path below.
        rootView.findViewById(R.id.rl_publish_dynamics).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dismiss();
                Intent intent = new Intent(mActivity, DynamicEditActivity.class);
                intent.putExtra("has_img", false);
                mActivity.startActivity(intent);
                return false;
            }
        });

        mIvPublishDynamics = (ImageView) rootView.findViewById(R.id.iv_publish_dynamics);
        mIvStartLive = (ImageView) rootView.findViewById(R.id.iv_start_live);
        mIvVoiceRoom = (ImageView) rootView.findViewById(R.id.iv_voice_room);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch means every click closes the sheet, including btn_close,
        // which has no case of its own.
        dismiss();

        switch (v.getId()) {
            case R.id.rl_start_Live:
                OtherUtils.clickAnimation(mIvStartLive);

                FragmentActivity fragmentActivity = getActivity();
                // Both checks must pass: the host must be MainActivity and checkPushPermissions
                // must return true, or nothing starts and the sheet is simply gone.
                if (fragmentActivity instanceof MainActivity && RoomController.checkPushPermissions((MainActivity) fragmentActivity)) {
                    RoomController.getInstance().startLiveRoom(fragmentActivity);
                }
                break;
            case R.id.rl_voice_room:
                OtherUtils.clickAnimation(mIvVoiceRoom);

                FragmentActivity voiceActivity = getActivity();
                if (voiceActivity instanceof MainActivity && RoomController.checkPushPermissions((MainActivity) voiceActivity)) {
                    RoomController.getInstance().startVoiceRoom(voiceActivity);
                }
                break;
            case R.id.rl_publish_dynamics:
                OtherUtils.clickAnimation(mIvPublishDynamics);

                ImagePicker.getInstance().pickMultiFilter(mActivity, new ImagePicker.OnImagePickFilterCompleteListener() {
                    @Override
                    public void onImagePickFilterComplete(Context context, List<ImageModel> imageModelList) {
                        // The picker passes its own Context, and it is cast here. The editor is
                        // then started for result from that activity with
                        // DynamicEditActivity.REQUEST_CODE, not from this dismissed fragment.
                        AppCompatActivity activity = ((AppCompatActivity) context);

                        Intent intent = new Intent(context, DynamicEditActivity.class);
                        intent.putExtra("has_img", true);
                        activity.startActivityForResult(intent, DynamicEditActivity.REQUEST_CODE);
                    }
                });
                break;
            default:
                break;
        }
    }
}
