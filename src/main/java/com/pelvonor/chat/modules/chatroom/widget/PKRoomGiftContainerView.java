/*
 * Routes PK gift notifications into six slot views, three for gifts from the current room and
 * three for the opposing room, picked by comparing the gift's source room id with the room
 * manager's room id. showGift first looks for a visible slot already showing the same sender and
 * feeds the gift into it unless it is older. Otherwise it starts a hidden slot on that side, or,
 * with isNeedReset, takes over one when the side is full. The helpers judge slots only by
 * visibility and current gift model, so a slot counts as busy exactly while it is VISIBLE.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quezhao.huakui.R;

public class PKRoomGiftContainerView extends CustomBaseViewLinear {

    /**
     * Slots for gifts sent from the current room, always searched in order 1, 2, 3.
     */
    private PKRoomGiftViewLeft mGiftView_1;
    private PKRoomGiftViewLeft mGiftView_2;
    private PKRoomGiftViewLeft mGiftView_3;

    /**
     * Slots for gifts from the opposing room, searched in the same order.
     */
    private PKRoomGiftViewRight mPkGiftView_1;
    private PKRoomGiftViewRight mPkGiftView_2;
    private PKRoomGiftViewRight mPkGiftView_3;

    @Override
    protected int getLayoutId() {
        return R.layout.pk_room_continue_gift_container;
    }

    @Override
    protected void initView() {
        mGiftView_1 = (PKRoomGiftViewLeft) findViewById(R.id.gift_view_1);
        mGiftView_2 = (PKRoomGiftViewLeft) findViewById(R.id.gift_view_2);
        mGiftView_3 = (PKRoomGiftViewLeft) findViewById(R.id.gift_view_3);

        mPkGiftView_1 = (PKRoomGiftViewRight) findViewById(R.id.gift_enemy_view_1);
        mPkGiftView_2 = (PKRoomGiftViewRight) findViewById(R.id.gift_enemy_view_2);
        mPkGiftView_3 = (PKRoomGiftViewRight) findViewById(R.id.gift_enemy_view_3);
    }

    public PKRoomGiftContainerView(Context context) {
        super(context);
    }

    public PKRoomGiftContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * isNeedReset decides whether a gift may take over a slot when all three slots on its side are
     * busy.
     */
    public void showGift(GiftModel mGiftModel, boolean isNeedReset) {
        if (mGiftModel == null) return;
        CustomBaseViewRelative mGiftView = getGiftViewBySender(mGiftModel);
        // A slot already showing this sender gets the new gift through onceMore, unless it is
        // older than the slot's current gift.
        if (mGiftView != null && mGiftView instanceof PKRoomGiftViewLeft) {
            PKRoomGiftViewLeft mLeftView = (PKRoomGiftViewLeft) mGiftView;
            if (mLeftView.getGiftModel() != null) {
                // ignore gifts older than the one already shown
                if (mGiftModel.getCreated_at() == mLeftView.getGiftModel().getCreated_at()) {
                    // Equal timestamps fall back to id. With created_at 100 on both, id 7 arriving
                    // after id 9 is dropped, while id 9 after id 7, or an equal id, continues.
                    if (mGiftModel.getId() < mLeftView.getGiftModel().getId()) {
                        return;
                    }
                } else {
                    if (mGiftModel.getCreated_at() < mLeftView.getGiftModel().getCreated_at()) {
                        return;
                    }
                }
            }
            mLeftView.onceMore(mGiftModel);
        } else if (mGiftView != null && mGiftView instanceof PKRoomGiftViewRight) {
            PKRoomGiftViewRight mRightView = (PKRoomGiftViewRight) mGiftView;
            // Same ordering rule for the opposing side: an earlier created_at, or the same
            // created_at with a smaller id, is ignored.
            if (mRightView.getGiftModel() != null) {
                if (mGiftModel.getCreated_at() == mRightView.getGiftModel().getCreated_at()) {
                    if (mGiftModel.getId() < mRightView.getGiftModel().getId()) {
                        return;
                    }
                } else {
                    if (mGiftModel.getCreated_at() < mRightView.getGiftModel().getCreated_at()) {
                        return;
                    }
                }
            }
            mRightView.onceMore(mGiftModel);
        } else {
            // No slot shows this sender, so take the first hidden slot on the gift's side.
            mGiftView = getNotShowingGiftView(mGiftModel);
            if (mGiftView == null) {
                if (isNeedReset) {
                    // All three slots on the side are visible. The chosen slot is reset and
                    // restarted with this gift, whatever its type or combo.
                    mGiftView = getMyGiftSpace(mGiftModel);
                    if (mGiftView instanceof PKRoomGiftViewLeft) {
                        PKRoomGiftViewLeft mLeftView = (PKRoomGiftViewLeft) mGiftView;
                        mLeftView.reset();
                        mLeftView.start(mGiftModel);
                    } else if (mGiftView instanceof PKRoomGiftViewRight) {
                        PKRoomGiftViewRight mRightView = (PKRoomGiftViewRight) mGiftView;
                        mRightView.reset();
                        mRightView.start(mGiftModel);
                    }
                }
                // Without isNeedReset, a gift whose side is full is dropped.
                return;
            }
            // A free slot is started only for type 0 with combo 1. Any other gift leaves the slot
            // hidden and is not shown.
            if (mGiftModel.getType() == 0) {
                if (mGiftModel.getCombo() == 1) {
                    if (mGiftView instanceof PKRoomGiftViewLeft) {
                        PKRoomGiftViewLeft mLeftView = (PKRoomGiftViewLeft) mGiftView;
                        mLeftView.start(mGiftModel);
                    } else if (mGiftView instanceof PKRoomGiftViewRight) {
                        PKRoomGiftViewRight mRightView = (PKRoomGiftViewRight) mGiftView;
                        mRightView.start(mGiftModel);
                    }
                }
            }
        }
    }

    /**
     * Returns the first visible slot on the gift's side, in order 1 to 3, for which isSelft
     * accepts the gift. It returns null when none match, or when the gift, its from_roomid, the
     * room manager or its room id is null, or from_uid is 0.
     */
    private CustomBaseViewRelative getGiftViewBySender(GiftModel mGiftModel) {
        if (mGiftModel == null || mGiftModel.getFrom_uid() == 0 || mGiftModel.getFrom_roomid() == null ||
                RoomController.getInstance().getRoomManager() == null || RoomController.getInstance().getRoomManager().getRoomId() == null)
            return null;
        if (mGiftModel.getFrom_roomid().equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            if (mGiftView_1.getVisibility() == View.VISIBLE && mGiftView_1.isSelft(mGiftModel))
                return mGiftView_1;
            if (mGiftView_2.getVisibility() == View.VISIBLE && mGiftView_2.isSelft(mGiftModel))
                return mGiftView_2;
            if (mGiftView_3.getVisibility() == View.VISIBLE && mGiftView_3.isSelft(mGiftModel))
                return mGiftView_3;
        } else {
            if (mPkGiftView_1.getVisibility() == View.VISIBLE && mPkGiftView_1.isSelft(mGiftModel))
                return mPkGiftView_1;
            if (mPkGiftView_2.getVisibility() == View.VISIBLE && mPkGiftView_2.isSelft(mGiftModel))
                return mPkGiftView_2;
            if (mPkGiftView_3.getVisibility() == View.VISIBLE && mPkGiftView_3.isSelft(mGiftModel))
                return mPkGiftView_3;
        }
        return null;
    }

    /**
     * Returns the first slot on the gift's side that is not VISIBLE, in order 1 to 3, or null when
     * all three are busy. It uses the same guards as getGiftViewBySender.
     */
    private CustomBaseViewRelative getNotShowingGiftView(GiftModel mGiftModel) {
        if (mGiftModel == null || mGiftModel.getFrom_uid() == 0 || mGiftModel.getFrom_roomid() == null ||
                RoomController.getInstance().getRoomManager() == null || RoomController.getInstance().getRoomManager().getRoomId() == null)
            return null;
        if (mGiftModel.getFrom_roomid().equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            if (mGiftView_1.getVisibility() != View.VISIBLE)
                return mGiftView_1;
            if (mGiftView_2.getVisibility() != View.VISIBLE)
                return mGiftView_2;
            if (mGiftView_3.getVisibility() != View.VISIBLE)
                return mGiftView_3;
        } else {
            if (mPkGiftView_1.getVisibility() != View.VISIBLE)
                return mPkGiftView_1;
            if (mPkGiftView_2.getVisibility() != View.VISIBLE)
                return mPkGiftView_2;
            if (mPkGiftView_3.getVisibility() != View.VISIBLE)
                return mPkGiftView_3;
        }
        return null;
    }

    /**
     * Picks the first slot, 1 to 3, whose current gift is null or not type 0, and falls back to
     * slot 1 when all three hold type-0 gifts. For example, slots 1 and 2 with type 0 and slot 3
     * with type 2 gives slot 3. It returns null only through the guards, and then showGift does
     * nothing.
     */
    private CustomBaseViewRelative getMyGiftSpace(GiftModel mGiftModel) {
        if (mGiftModel == null || mGiftModel.getFrom_uid() == 0 || mGiftModel.getFrom_roomid() == null ||
                RoomController.getInstance().getRoomManager() == null || RoomController.getInstance().getRoomManager().getRoomId() == null)
            return null;
        if (mGiftModel.getFrom_roomid().equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            if (mGiftView_1.getGiftModel() != null && mGiftView_1.getGiftModel().getType() == 0) {
                if (mGiftView_2.getGiftModel() != null && mGiftView_2.getGiftModel().getType() == 0) {
                    if (mGiftView_3.getGiftModel() != null && mGiftView_3.getGiftModel().getType() == 0) {
                        return mGiftView_1;
                    } else {
                        return mGiftView_3;
                    }
                } else {
                    return mGiftView_2;
                }
            } else {
                return mGiftView_1;
            }
        } else {
            if (mPkGiftView_1.getGiftModel() != null && mPkGiftView_1.getGiftModel().getType() == 0) {
                if (mPkGiftView_2.getGiftModel() != null && mPkGiftView_2.getGiftModel().getType() == 0) {
                    if (mPkGiftView_3.getGiftModel() != null && mPkGiftView_3.getGiftModel().getType() == 0) {
                        return mPkGiftView_1;
                    } else {
                        return mPkGiftView_3;
                    }
                } else {
                    return mPkGiftView_2;
                }
            } else {
                return mPkGiftView_1;
            }
        }
    }

    /**
     * True only when a visible slot already shows this sender. A free hidden slot does not count.
     */
    public boolean hasAnSpace(GiftModel mGiftModel) {
        if (mGiftModel == null) return false;
        return getGiftViewBySender(mGiftModel) != null;
    }

    /**
     * True when any of the six slots is not VISIBLE. A null third slot on either side counts as
     * busy.
     */
    public boolean hasVoidSpace() {
        if (mGiftView_1.getVisibility() == View.VISIBLE
                && mGiftView_2.getVisibility() == View.VISIBLE
                && (mGiftView_3 == null || mGiftView_3.getVisibility() == View.VISIBLE)
                && mPkGiftView_1.getVisibility() == View.VISIBLE
                && mPkGiftView_2.getVisibility() == View.VISIBLE
                && (mPkGiftView_3 == null || mPkGiftView_3.getVisibility() == View.VISIBLE)) {
            return false;
        }
        return true;
    }

    /**
     * Resets every slot that initView found, skipping null ones, which returns the container to an
     * empty state.
     */
    public void reset() {
        if (mGiftView_1 != null)
            mGiftView_1.reset();
        if (mGiftView_2 != null)
            mGiftView_2.reset();
        if (mGiftView_3 != null)
            mGiftView_3.reset();

        if (mPkGiftView_1 != null)
            mPkGiftView_1.reset();
        if (mPkGiftView_2 != null)
            mPkGiftView_2.reset();
        if (mPkGiftView_3 != null)
            mPkGiftView_3.reset();
    }

}
