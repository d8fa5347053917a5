/*
 * A concrete widget helper that looks views up in the presenter's activity instead of a root view.
 * On top of the base overlays it adds the live-video surfaces, the PK background, the start-live
 * layout and a beauty panel. initViews hands the six video views to the room manager singleton. It
 * then builds one of two beauty setups, chosen by MyApplication.wtEnabled, and showBeautyPanel and
 * hideBeautyPanel act on whichever dialog exists.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.brivivo.demo.wutasdk.WTBeautyController;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment3;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.widgets.StartLiveLayout;
import com.pelvonor.chat.modules.room.widgets.ViewLiveGroup;
import com.quezhao.huakui.R;

public class BaseWidgetsHelper extends AWidgetsHelper {

    public static final String TAG = "BaseWidgetsHelper";
    private ImageView ivRoomEnterCover; // 直播间进入动画容器
    private View container;
    private View containerVoice;
    private ImageView mPkBg;    //PK背景图


    //大小房间相关组件
    private LinearLayout llBigViewGroup;
    private ViewLive vlBigView;// 大窗
    private ViewLive vlPKView;// PK时右侧大窗
    private ViewLive vlSmallViewPlay;// 小窗回看
    private ViewLive vlSmallViewPublish;// 小窗推流
    private ViewLiveGroup vlGroup;// 小窗列表

    private StartLiveLayout startLiveLayout;
    private WTBeautyController wtBeautyController;
    private BeautyDialogFragment beautyDialogFragment;
    private BeautyDialogFragment3 beautyDialogFragment3;

    public BaseWidgetsHelper(ARoomPresenter aRoomPresenter) {
        this.aRoomPresenter = aRoomPresenter;
    }

    /**
     * Overrides the base lookup, so setRootView is not needed here; ids are resolved against the
     * activity's own view hierarchy.
     */
    @Override
    protected View findViewById(int id) {
        return aRoomPresenter.getActivity().findViewById(id);
    }

    @Override
    public void initViews() {
        ivRoomEnterCover = (ImageView) findViewById(R.id.iv_room_enter_cover);
        container = findViewById(com.fy.tablayout.R.id.container);
        containerVoice = findViewById(R.id.voice_container);
        mPkBg = (ImageView) findViewById(R.id.pk_bg);
        llBigViewGroup = (LinearLayout) findViewById(R.id.ll_big_view_group);
        vlBigView = (ViewLive) findViewById(R.id.vl_big_view);
        vlPKView = (ViewLive) findViewById(R.id.vl_pk_view);
        vlSmallViewPlay = (ViewLive) findViewById(R.id.vl_small_view_play);
        vlSmallViewPublish = (ViewLive) findViewById(R.id.vl_small_view_publish);
        vlGroup = (ViewLiveGroup) findViewById(R.id.vl_group);
        // Wraps the start_live_layout view, using the presenter's activity.
        startLiveLayout = new StartLiveLayout(aRoomPresenter.getActivity(), findViewById(R.id.start_live_layout));
        // Runs after all the video view lookups, because the getters pass those fields straight to
        // the room manager.
        RoomController.getInstance().getRoomManager().initViews(getVlBigView(), getVlPKView(), getLlBigViewGroup(), getVlSmallViewPlay(), getVlSmallViewPublish(), getVlGroup());
        // Only one branch runs, so after initViews only one of beautyDialogFragment and
        // beautyDialogFragment3 is set.
        if (MyApplication.wtEnabled)
            initWTBeauty();
        else
            initBeauty();
    }

    public ImageView getIvRoomEnterCover() {
        return ivRoomEnterCover;
    }

    public View getContainer() {
        return container;
    }

    public View getContainerVoice() {
        return containerVoice;
    }

    public ImageView getPkBg() {
        return mPkBg;
    }

    public ViewLive getVlBigView() {
        return vlBigView;
    }

    public ViewLive getVlPKView() {
        return vlPKView;
    }

    public LinearLayout getLlBigViewGroup() {
        return llBigViewGroup;
    }

    public ViewLive getVlSmallViewPlay() {
        return vlSmallViewPlay;
    }

    public ViewLive getVlSmallViewPublish() {
        return vlSmallViewPublish;
    }

    public ViewLiveGroup getVlGroup() {
        return vlGroup;
    }

    public StartLiveLayout getStartLiveLayout() {
        return startLiveLayout;
    }

    public WTBeautyController getWtBeautyController() {
        return wtBeautyController;
    }

    public BeautyDialogFragment getBeautyDialogFragment() {
        return beautyDialogFragment;
    }

    /**
     * Links the controller and the dialog both ways: the dialog sends its callbacks to the
     * controller, and the controller is given the dialog.
     */
    public void initWTBeauty() {
        wtBeautyController = new WTBeautyController();
        beautyDialogFragment = new BeautyDialogFragment();
        beautyDialogFragment.setBeautyCallback(wtBeautyController);
        wtBeautyController.set(beautyDialogFragment);
    }

    public void initBeauty() {
        beautyDialogFragment3 = new BeautyDialogFragment3();
    }

    /**
     * Shows each beauty dialog that exists, is not already added and has an AppCompatActivity to
     * host it; each dialog uses its own fragment tag.
     */
    public void showBeautyPanel() {
        if (beautyDialogFragment != null) {
            if (!beautyDialogFragment.isAdded() && aRoomPresenter.getActivity() instanceof AppCompatActivity) {
                beautyDialogFragment.show(((AppCompatActivity) aRoomPresenter.getActivity()).getSupportFragmentManager(), "BeautyDialogFragment");
            }
        }
        if (beautyDialogFragment3 != null) {
            if (!beautyDialogFragment3.isAdded() && aRoomPresenter.getActivity() instanceof AppCompatActivity) {
                beautyDialogFragment3.show(((AppCompatActivity) aRoomPresenter.getActivity()).getSupportFragmentManager(), "BeautyDialogFragment3");
            }
        }
    }

    /**
     * Dismisses whichever beauty dialog is currently added; dialogs that are null or not added are
     * left alone.
     */
    public void hideBeautyPanel() {
        if (beautyDialogFragment != null) {
            if (beautyDialogFragment.isAdded()) {
                beautyDialogFragment.dismiss();
            }
        }
        if (beautyDialogFragment3 != null) {
            if (beautyDialogFragment3.isAdded()) {
                beautyDialogFragment3.dismiss();
            }
        }
    }

    /**
     * Makes the avatar area visible only while the start-live layout is not GONE; this method
     * never hides it.
     */
    public void showRelativeAvatar() {
        StartLiveLayout startLiveLayout = getStartLiveLayout();
        if (startLiveLayout != null) {
            if (startLiveLayout.getVisibility() != View.GONE) {
                getStartLiveLayout().relativeLayout_avatar.setVisibility(View.VISIBLE);
            }
        }
    }
}
