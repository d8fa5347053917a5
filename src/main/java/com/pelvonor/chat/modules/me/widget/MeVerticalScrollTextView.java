/*
 * Overrides makeView from AutoVerticalScrollTextView to build a TextView with 12sp single-line
 * text, cut off with an ellipsis at the end, in the white70 color. Both constructors pass straight
 * through to the parent.
 */
package com.pelvonor.chat.modules.me.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.customview.AutoVerticalScrollTextView;
import com.quezhao.huakui.R;

public class MeVerticalScrollTextView extends AutoVerticalScrollTextView {

    public MeVerticalScrollTextView(Context context) {
        super(context);
    }

    public MeVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View makeView() {
        TextView t = new TextView(mContext);
        // The later setGravity call replaces this one, so the final gravity is CENTER_VERTICAL.
        t.setGravity(Gravity.LEFT);
        // setTextSize with a bare number uses scaled pixels (sp).
        t.setTextSize(12);
        t.setSingleLine(true);
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setTextColor(getResources().getColor(R.color.white70));
        return t;
    }
}
