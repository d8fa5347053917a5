/*
 * Hosts up to three combo-gift slots and routes each incoming gift to one of them. showGift first
 * looks for a visible slot already showing the same sender and extends that combo; otherwise it
 * starts the gift in the first hidden slot. When every slot is busy, only the viewer's own gift
 * takes over a slot, chosen by getMyGiftSpace. Slot occupancy is read from each slot's visibility
 * and from its current GiftModel, both of which the slot clears on reset. The third slot is
 * null-checked throughout, and a RoomContinueGiftsManager created in the constructor calls back
 * into this view through its listener methods.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.modules.chatroom.helper.RoomContinueGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.quezhao.huakui.R;

public class RoomContinueGiftContainerView extends CustomBaseViewLinear
        implements RoomContinueGiftsManager.ContinueGiftListener {
    /**
     * Read from the first styled attribute, default 0. It selects the layout in getLayoutId, so it
     * must be set before the layout is requested.
     */
    private int mRoomType;
    private RoomContinueGiftView roomContinueGiftView;
    private RoomContinueGiftView roomContinueGiftView1;
    private RoomContinueGiftView roomContinueGiftView2;
    /**
     * Each container creates its own manager and registers itself as the listener, so the
     * manager's callbacks land in showGift, hasAnSpace, hasVoidSpace and reset.
     */
    private RoomContinueGiftsManager roomContinueGiftsManager;

    public RoomContinueGiftContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        roomContinueGiftsManager = RoomContinueGiftsManager.newInstance();
        roomContinueGiftsManager.setContinueGiftListener(this);
    }

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        // The first two slots are used without a null check, so this must run after initView has
        // found them.
        roomContinueGiftView.setRoomPresenter(roomPresenter);
        roomContinueGiftView1.setRoomPresenter(roomPresenter);
        if (roomContinueGiftView2 != null)
            roomContinueGiftView2.setRoomPresenter(roomPresenter);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoomContinueGiftContainerView);
        mRoomType = typedArray.getInt(0, 0);
        typedArray.recycle();
    }

    /**
     * Matches by sender uid, only among visible slots, in the order one, two, three. A uid of 0
     * never matches, so such gifts are never merged into a running combo.
     */
    private RoomContinueGiftView getGiftViewBySender(GiftModel newGift) {
        if (newGift == null || newGift.getFrom_uid() == 0)
            return null;
        if (roomContinueGiftView.getVisibility() == View.VISIBLE && roomContinueGiftView.isSelft(newGift))
            return roomContinueGiftView;
        if (roomContinueGiftView1.getVisibility() == View.VISIBLE && roomContinueGiftView1.isSelft(newGift))
            return roomContinueGiftView1;
        if (roomContinueGiftView2 != null && roomContinueGiftView2.getVisibility() == View.VISIBLE
                && roomContinueGiftView2.isSelft(newGift)) {
            return roomContinueGiftView2;
        }
        return null;
    }

    /**
     * Returns the first hidden slot in the order one, two, three, or null when every present slot
     * is visible.
     */
    private RoomContinueGiftView getNotShowingGiftView() {
        if (roomContinueGiftView.getVisibility() != View.VISIBLE) {
            return roomContinueGiftView;
        }
        if (roomContinueGiftView1.getVisibility() != View.VISIBLE) {
            return roomContinueGiftView1;
        }
        if (roomContinueGiftView2 == null || roomContinueGiftView2.getVisibility() == View.VISIBLE) {
            return null;
        }
        return roomContinueGiftView2;
    }

    @Override
    protected void initView() {
        roomContinueGiftView = (RoomContinueGiftView) findViewById(R.id.gift_one);
        roomContinueGiftView1 = (RoomContinueGiftView) findViewById(R.id.gift_two);
        roomContinueGiftView2 = (RoomContinueGiftView) findViewById(R.id.gift_three);
    }

    /**
     * 显示
     */
    @Override
    public void showGift(GiftModel model, boolean isMyGift) {
        if (model == null)
            return;
        // This local shadows the first-slot field; from here on it names whichever slot was
        // chosen.
        RoomContinueGiftView roomContinueGiftView = getGiftViewBySender(model);
        if (roomContinueGiftView != null) {
            if (roomContinueGiftView.getGiftModel() != null) {
                // Drops gifts older than the one the slot shows: the same created_at with a
                // smaller id, or an earlier created_at. Example: the slot shows created_at 100
                // with id 7. A gift at 100 with id 5 is dropped, and one at 100 with id 9 extends
                // the combo.
                if (model.getCreated_at() == roomContinueGiftView.getGiftModel().getCreated_at() && model.getId() < roomContinueGiftView.getGiftModel().getId()) {
                    return;
                } else if (model.getCreated_at() < roomContinueGiftView.getGiftModel().getCreated_at()) {
                    return;
                }
            }
            roomContinueGiftView.onceMore(model);
        } else {
            roomContinueGiftView = getNotShowingGiftView();
            // With no free slot, other people's gifts are dropped. The viewer's own gift clears a
            // slot and starts there.
            if (roomContinueGiftView == null) {
                if (isMyGift) {
                    RoomContinueGiftView myGiftSpace = getMyGiftSpace();
                    myGiftSpace.reset();
                    myGiftSpace.start(model);
                }
                return;
            }
            // A free slot is only opened for a gift with type 0 and combo 1. Any other gift
            // without a matching slot is not shown.
            if (model.getType() == 0 && model.getCombo() == 1)
                roomContinueGiftView.start(model);
        }
    }

    /**
     * Picks the first slot that is empty or holds a gift whose type is not 0. If every present
     * slot holds a type 0 gift, the first slot is reused. The third test parses as null ||
     * (non-null && type 0), because && binds tighter than ||.
     */
    private RoomContinueGiftView getMyGiftSpace() {
        if (roomContinueGiftView.getGiftModel() == null || roomContinueGiftView.getGiftModel().getType() != 0)
            return roomContinueGiftView;
        if (roomContinueGiftView1.getGiftModel() == null || roomContinueGiftView1.getGiftModel().getType() != 0)
            return roomContinueGiftView1;
        if (roomContinueGiftView2 == null || roomContinueGiftView2.getGiftModel() != null && roomContinueGiftView2.getGiftModel().getType() == 0)
            return roomContinueGiftView;
        return roomContinueGiftView2;
    }

    @Override
    public boolean hasAnSpace(GiftModel model) {
        if (model == null)
            return false;
        // True only when a visible slot already shows this sender, not merely when a slot is free.
        return getGiftViewBySender(model) != null;
    }

    @Override
    public boolean hasVoidSpace() {
        // Reports space when any present slot is hidden. A missing third slot offers no space.
        if ((roomContinueGiftView.getVisibility() == View.VISIBLE)
                && (roomContinueGiftView1.getVisibility() == View.VISIBLE)
                && (roomContinueGiftView2 == null || roomContinueGiftView2.getVisibility() == View.VISIBLE)) {
            return false;
        }
        return true;
    }

    @Override
    public void reset() {
        stopAll();
    }

    public void stopAll() {
        // The null checks allow a reset before initView has looked up the slots.
        if (roomContinueGiftView != null) {
            roomContinueGiftView.reset();
        }
        if (roomContinueGiftView1 != null) {
            roomContinueGiftView1.reset();
        }
        if (roomContinueGiftView2 != null) {
            roomContinueGiftView2.reset();
        }
    }

    @Override
    protected int getLayoutId() {
        // Room types 0 and 2 share one layout; every other value uses the voice-room layout.
        if (mRoomType == 0 || mRoomType == 2) {
            return R.layout.room_continue_gift_container;
        } else {
            return R.layout.voice_room_continue_gift_container;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public RoomContinueGiftsManager getRoomGiftsManager() {
        return roomContinueGiftsManager;
    }


}
