package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * LinearLayout that inflates its own layout (getLayoutId) into itself when made and then lets the
 * subclass find its views in initView.
 */
public abstract class CustomBaseViewLinear extends LinearLayout {
    protected Context context;

    public CustomBaseViewLinear(Context context) {
        super(context);
        init(context, null);
    }

    public CustomBaseViewLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();
}
