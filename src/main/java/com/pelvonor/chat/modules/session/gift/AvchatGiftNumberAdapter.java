package com.pelvonor.chat.modules.session.gift;

import android.content.Context;

import java.util.List;

/**
 * The gift-number strip of the call and chat gift panel; it works like the room's strip.
 */
public class AvchatGiftNumberAdapter extends GiftNumberAdapter {

    public AvchatGiftNumberAdapter(Context context, List<Integer> numberList) {
        super(context, numberList);
    }
}
