/*
 * TextureView subclass adding no behaviour; its three constructors pass straight to TextureView's,
 * so it can be built in code or inflated from XML.
 */
package com.brivivo.wutasdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 美颜渲染结果的显示View
 */
public class WTTextureView extends TextureView {

    public WTTextureView(Context context) {
        super(context);
    }

    public WTTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WTTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
