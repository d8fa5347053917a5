/*
 * Null-safe pass-through from the gift queue to whatever view container holds the combo-gift
 * slots; with no listener set, gifts are dropped and both space checks report false.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import com.pelvonor.chat.modules.chatroom.model.GiftModel;

/**
 * 连击礼物的展示位：RoomGiftsManager 通过它问有没有空位、把礼物交给展示的容器
 */
public class RoomContinueGiftsManager {

    public interface ContinueGiftListener {
        void showGift(GiftModel model, boolean isMyGift);

        /**
         * 是否已有该送礼人的展示位
         */
        boolean hasAnSpace(GiftModel model);

        /**
         * 是否还有空着的展示位
         */
        boolean hasVoidSpace();

        void reset();
    }

    private ContinueGiftListener listener;

    public static RoomContinueGiftsManager newInstance() {
        return new RoomContinueGiftsManager();
    }

    public void setContinueGiftListener(ContinueGiftListener listener) {
        this.listener = listener;
    }

    public void showGift(GiftModel model, boolean isMyGift) {
        if (listener != null) {
            listener.showGift(model, isMyGift);
        }
    }

    public boolean hasAnSpace(GiftModel model) {
        // With no listener attached, this answers "no slot", the same as a full display.
        return listener != null && listener.hasAnSpace(model);
    }

    public boolean hasVoidSpace() {
        return listener != null && listener.hasVoidSpace();
    }

    public void reset() {
        if (listener != null) {
            listener.reset();
        }
    }
}
