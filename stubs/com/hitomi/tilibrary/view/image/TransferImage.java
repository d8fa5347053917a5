// Stand-in for the transferee image viewer (com.hitomi.tilibrary): the image that moves between a
// thumbnail and the full-screen viewer; this stand-in shows the image and reports its state.
package com.hitomi.tilibrary.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TransferImage extends ImageView {

    public static final int STATE_TRANS_NONE = 0;
    public static final int STATE_TRANS_IN = 1;
    public static final int STATE_TRANS_OUT = 2;

    public interface OnTransferListener {
        /** type: 1 in, 2 out; state: 100 when the move ran, else the image state; rp: 201 done. */
        void onTransferComplete(int type, int state, int rp);
    }

    private int state = STATE_TRANS_NONE;
    private OnTransferListener listener;

    public TransferImage(Context context) {
        super(context);
    }

    public TransferImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public void setOnTransferListener(OnTransferListener listener) {
        this.listener = listener;
    }

    /** Shows the image at once (no animation) and tells the listener the move is done. */
    public void transferIn() {
        state = STATE_TRANS_IN;
        complete(STATE_TRANS_IN);
    }

    public void transferOut() {
        state = STATE_TRANS_OUT;
        complete(STATE_TRANS_OUT);
    }

    private void complete(final int type) {
        post(new Runnable() {
            @Override
            public void run() {
                state = STATE_TRANS_NONE;
                if (listener != null) listener.onTransferComplete(type, 100, 201);
            }
        });
    }
}
