/*
 * Holds two award views and routes a gift to one of them by its source room id. The left view is
 * for gifts from the current room, and the right view is for gifts from the opposing PK host.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

public class PKRoomAwardContainerView extends CustomBaseViewLinear {

    private PkRoomAwardViewLeft mAwardLeft;

    private PkRoomAwardViewRight mAwardRight;

    @Override
    protected int getLayoutId() {
        return R.layout.pk_room_award_gift_container;
    }

    @Override
    protected void initView() {
        mAwardLeft = (PkRoomAwardViewLeft) findViewById(R.id.award_left);
        mAwardRight = (PkRoomAwardViewRight) findViewById(R.id.award_right);
    }

    public PKRoomAwardContainerView(Context context) {
        super(context);
    }

    public PKRoomAwardContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A side has room when its view is not VISIBLE; a null gift gives false. Any room other than
     * the current one is checked against the right view.
     */
    public boolean hasAnSpace(GiftModel mGiftModel) {
        if (mGiftModel == null) return false;
        if (mGiftModel.getFrom_roomid().equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            return mAwardLeft.getVisibility() != View.VISIBLE;
        } else {
            return mAwardRight.getVisibility() != View.VISIBLE;
        }
    }

    public void showAward(GiftModel mGiftModel) {
        if (mGiftModel.getFrom_roomid().equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            mAwardLeft.showAwardInfo(mGiftModel);
        } else if (mGiftModel.getFrom_roomid().equals(String.valueOf(RoomController.getInstance().getRoomManager().getPkHostUid()))) {
            mAwardRight.showAwardInfo(mGiftModel);
        }
    }
}
