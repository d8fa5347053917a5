/*
 * Six-digit code entry. The constructor builds a row of six equal-width boxes and then lays a
 * transparent, cursorless numeric EditText over them in the same FrameLayout, so taps and typing
 * reach the EditText while the boxes only display. After each edit, the watcher puts one character
 * in each box and passes the whole string to the listener. setText goes through the same EditText,
 * so it also updates the boxes and fires the listener.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

/**
 * Six boxes for an SMS code. Typing goes to an invisible EditText over the boxes; each box shows
 * one digit, and the listener hears every change of the whole code.
 */
public class CustomVerificationCodeEditTextView extends FrameLayout {
    private static final int LENGTH = 6;

    public interface TextChangedListener {
        void onTextChanged(String text);
    }

    private final EditText editText;
    private final TextView[] boxes = new TextView[LENGTH];
    private TextChangedListener listener;

    public CustomVerificationCodeEditTextView(Context context) {
        this(context, null);
    }

    public CustomVerificationCodeEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(22);
            box.setTextColor(getResources().getColor(R.color.black3));
            box.setBackgroundResource(R.drawable.shared_code_box_bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, OtherUtils.dpToPx(48), 1f);
            // Only the first box has no left margin, so the gaps fall between boxes; weight 1 with
            // width 0 splits the width left over evenly.
            lp.leftMargin = i == 0 ? 0 : OtherUtils.dpToPx(8);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter keeps the text at six characters or fewer, so afterTextChanged never sees
        // more characters than there are boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                for (int i = 0; i < LENGTH; i++) {
                    // Boxes past the typed length are cleared: "123" fills boxes 0 to 2 and blanks
                    // 3 to 5, which also empties the trailing box after a deletion.
                    boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
                }
                if (listener != null) {
                    listener.onTextChanged(code);
                }
            }
        });
        // Added after the row so it sits on top and gets the touches; its 48dp height matches the
        // boxes.
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(48)));
    }

    public EditText getEditTextView() {
        return editText;
    }

    public void setText(String text) {
        editText.setText(text);
        // Moves the cursor to the end so further typing appends.
        editText.setSelection(editText.getText().length());
    }

    public void setOnTextChangedListener(TextChangedListener listener) {
        this.listener = listener;
    }
}
