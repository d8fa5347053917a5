/*
 * Read-only bottom sheet that shows the current room's notice, taken once from the room manager's
 * state when the dialog is created; it is not updated while open.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

/**
 * Shows the room's notice (topic) read-only, for users who don't own the room.
 */
public class VoiceRoomNoticeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_voice_room_notice);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        TextView content = (TextView) dialog.findViewById(R.id.notice_content);
        // Both the manager and its state may be null, for example when no room is active, and the
        // placeholder text is then shown.
        RoomStateInfo info = RoomController.getInstance().getRoomManager() == null ? null
                : RoomController.getInstance().getRoomManager().getRoomStateInfo();
        String notice = info == null ? null : info.getRoom_notice();
        // A null, empty or whitespace-only notice, such as "   ", shows the placeholder string
        // instead.
        if (notice == null || notice.trim().isEmpty()) {
            content.setText(R.string.room_notice_empty);
        } else {
            content.setText(notice);
        }
        dialog.findViewById(R.id.notice_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
