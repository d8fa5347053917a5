/*
 * Shows the user's own continuous-gift animations in a single RoomContinueGiftView. A model from
 * the sender already shown is passed to onceMore unless it is older than the one on screen. If the
 * view is hidden, only a single gift (type 0) with combo 1 starts it. If the view is busy with
 * another sender, the view is reset and restarted with the new model.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.quezhao.huakui.R;

public class RoomMyContinueGiftView extends CustomBaseViewLinear{
    private RoomContinueGiftView roomContinueGiftView;

    public RoomMyContinueGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_continue_gift_my_container;
    }

    @Override
    protected void initView() {
        roomContinueGiftView = (RoomContinueGiftView) findViewById(R.id.gift_one);
    }

    /**
     * Valid only after initView has bound roomContinueGiftView.
     */
    public void setRoomPresenter(ARoomPresenter presenter) {
        roomContinueGiftView.setRoomPresenter(presenter);
    }

    public void showGift(GiftModel model) {
        if (model == null) {
            return;
        }
        RoomContinueGiftView view = getGiftViewBySender(model);
        if (view != null) {
            if (view.getGiftModel() != null) {
                // Older models are ignored. Against a shown model with created_at 100 and id 5, an
                // incoming (100, 4) or (99, any) is dropped, while (100, 6) or (101, any) goes to
                // onceMore.
                if (model.getCreated_at() == view.getGiftModel().getCreated_at() && model.getId() < view.getGiftModel().getId()) {
                    return;
                } else if (model.getCreated_at() < view.getGiftModel().getCreated_at()) {
                    return;
                }
            }
            view.onceMore(model);
            return;
        }
        view = getNotShowingGiftView();
        // A null here means the view is visible for another sender or for a model with from_uid 0,
        // so it is reset and taken over.
        if (view == null) {
            roomContinueGiftView.reset();
            roomContinueGiftView.start(model);
        } else {
            // Any other model arriving while the view is hidden is dropped.
            if (model.getType() == 0) {//单个
                //连送1个
                if (model.getCombo() == 1) {
                    view.start(model);
                }
            }
        }
    }

    private RoomContinueGiftView getGiftViewBySender(GiftModel model) {
        // A match needs a nonzero from_uid and a visible view; isSelft then decides whether the
        // sender is the same.
        if (model != null && model.getFrom_uid() != 0 && roomContinueGiftView.getVisibility() == View.VISIBLE) {
            if (roomContinueGiftView.isSelft(model)) return roomContinueGiftView;
        }
        return null;
    }

    /**
     * 找出未展示或者已经展示完毕的视图
     */
    private RoomContinueGiftView getNotShowingGiftView() {
        if (roomContinueGiftView.getVisibility() != View.VISIBLE) return roomContinueGiftView;
        return null;
    }

    public void reset() {
        if (roomContinueGiftView != null) {
            roomContinueGiftView.reset();
        }
    }
}
