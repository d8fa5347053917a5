/*
 * Concrete presenter whose widgets helper is built once in the constructor and is given this
 * presenter. The activity stays null until setActivity is called.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;

import com.pelvonor.chat.modules.room.Helper.BaseWidgetsHelper;

/**
 * 房间 Activity 本身的组件（大小视频窗、开播页、美颜面板），直播和语音房共用
 */
public class BaseRoomPresenter extends ARoomPresenter {
    private Activity activity;
    private final BaseWidgetsHelper widgetsHelper;

    public BaseRoomPresenter() {
        widgetsHelper = new BaseWidgetsHelper(this);
    }

    /**
     * Until this runs, getActivity returns null.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public BaseWidgetsHelper getWidgetsHelper() {
        return widgetsHelper;
    }
}
