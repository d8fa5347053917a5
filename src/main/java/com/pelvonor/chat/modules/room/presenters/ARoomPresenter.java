/*
 * Subclasses must supply the activity and the widgets helper. onClickMic and onKick do nothing by
 * default, so a subclass overrides only the events it handles.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;

import com.pelvonor.chat.modules.room.Helper.AWidgetsHelper;

/**
 * 房间 presenter 的基类：持有房间 Activity 和组件 helper
 */
public abstract class ARoomPresenter {

    public abstract Activity getActivity();

    public abstract AWidgetsHelper getWidgetsHelper();

    /**
     * 点击上麦
     */
    public void onClickMic() {
    }

    /**
     * 被踢出房间
     */
    public void onKick() {
    }
}
