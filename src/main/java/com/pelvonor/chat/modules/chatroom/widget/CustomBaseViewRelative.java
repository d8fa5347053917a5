/*
 * Base for RelativeLayout widgets that inflate a subclass-supplied layout into themselves and then
 * let the subclass find its children. The one-argument constructor calls initView even when
 * getLayoutId returns -1. The attribute constructor runs the init hook first and calls initView
 * only after inflating. These subclass methods run inside the super constructor, before any
 * subclass field initializers.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class CustomBaseViewRelative extends RelativeLayout {

    public Context context;
    public LayoutInflater layoutInflater;

    protected abstract int getLayoutId();

    protected abstract void initView();

    public CustomBaseViewRelative(Context context) {
        super(context);
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        try {
            if (getLayoutId() != -1) {
                layoutInflater.inflate(getLayoutId(), this, true);
            }
            initView();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            throw e;
        }
    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        try {
            init(context, attrs);
            if (getLayoutId() != -1) {
                layoutInflater.inflate(getLayoutId(), this, true);
                initView();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Hook for reading XML attributes before inflation; the default does nothing.
     */
    protected void init(Context context, AttributeSet attrs) {

    }

}
