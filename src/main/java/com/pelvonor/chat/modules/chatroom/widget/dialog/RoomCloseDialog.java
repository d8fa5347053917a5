/*
 * Presents three bottom-sheet choices and routes them through the room controller's current
 * BaseRoomHelper. Minimize finishes the room activity, leaving runs the live room presenter's
 * logout, and cancel only closes the sheet.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.quezhao.huakui.R;

/**
 * Asks a viewer how to leave a live room: minimize (the room keeps running, its screen closes),
 * leave the room, or cancel.
 */
public class RoomCloseDialog extends Dialog implements View.OnClickListener {

    public RoomCloseDialog(Context context) {
        super(context, R.style.BottomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_room_close);
        // Tapping outside acts like cancel.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        findViewById(R.id.dialog_room_minimize).setOnClickListener(this);
        findViewById(R.id.dialog_room_out).setOnClickListener(this);
        findViewById(R.id.dialog_room_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every button closes the dialog first; the cancel button has no case below, so closing is
        // all it does.
        dismiss();
        // Null is checked here; a null helper or presenter makes both actions do nothing.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        switch (v.getId()) {
            case R.id.dialog_room_minimize:
                if (baseRoomHelper != null) {
                    // Finishes the screen through the helper without calling logout.
                    baseRoomHelper.finishActivity();
                }
                break;
            case R.id.dialog_room_out:
                if (baseRoomHelper != null) {
                    LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
                    if (liveRoomPresenter != null) {
                        // Leaving goes through the presenter's logout rather than closing the
                        // activity here.
                        liveRoomPresenter.logout();
                    }
                }
                break;
        }
    }
}
