/*
 * Each setTags call rebuilds the children from scratch, one styled TextView per string. Wrapping
 * and spacing are handled by FlowLayout.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

/**
 * A row of labels (a user's tags) that wraps onto more lines as needed.
 */
public class TagView extends FlowLayout {

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<String> tags) {
        // Old tags are removed first, so a null or empty list leaves the view empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        // Converted once outside the loop: 8dp horizontal and 3dp vertical padding inside each
        // label.
        int padH = OtherUtils.dpToPx(8);
        int padV = OtherUtils.dpToPx(3);
        for (String tag : tags) {
            TextView tv = new TextView(getContext());
            tv.setText(tag);
            tv.setTextSize(12);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(getResources().getColor(R.color.mainColor));
            tv.setBackgroundResource(R.drawable.shared_tag_bg);
            tv.setPadding(padH, padV, padH, padV);
            // Added without params, so FlowLayout's default wrap_content MarginLayoutParams apply.
            addView(tv);
        }
    }
}
