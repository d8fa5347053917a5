/*
 * A title bar with back and right actions, each an image and a text, plus a title and a divider,
 * laid out from layout_head. initView looks up the child views, and init then styles them from the
 * HeadLayout XML attributes, so the lookups must run before it. Only the two-argument constructor
 * applies attributes. Setters attach click listeners and change visibility after inflation, and
 * getters expose the title, right text and back image.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.modules.chatroom.widget.CustomBaseViewRelative;

import com.quezhao.huakui.R;

public class HeadLayout extends CustomBaseViewRelative {
    private TextView textView_back, textView_right,textView_title;
    private ImageView imageView_back, imageView_right;
    private View line_view;

    public HeadLayout(Context context) {
        super(context);
    }

    public HeadLayout(Context context, AttributeSet arr) {
        super(context, arr);
        init(arr);
    }

    @Override
    protected void initView() {
        textView_title = (TextView) findViewById(skin.support.R.id.title);
        textView_back =  findViewById(R.id.top_left_back_text);
        textView_right = findViewById(R.id.top_right_text);
        imageView_back = findViewById(R.id.top_left_back_img);
        imageView_right = findViewById(R.id.top_right_img);
        line_view =  findViewById(R.id.head_line);
    }

    private void init(AttributeSet arr) {
        TypedArray a = getContext().obtainStyledAttributes(arr, R.styleable.HeadLayout);
        // Unset colors fall back to app colors, and the back and right text colors fall back to
        // the title color.
        int bg = a.getColor(R.styleable.HeadLayout_hl_00_bgColor, getContext().getResources().getColor(R.color.transparent));

        int titleColor = a.getColor(R.styleable.HeadLayout_hl_05_titleColor, getContext().getResources().getColor(R.color.black3));
        int lineColor = a.getColor(R.styleable.HeadLayout_hl_03_lineColor, getContext().getResources().getColor(R.color.windowBackground));
        int rightColor = a.getColor(R.styleable.HeadLayout_hl_07_rightTextColor, titleColor);
        int backColor = a.getColor(R.styleable.HeadLayout_hl_06_backTextColor, titleColor);

        // getDimension returns pixels; without the attribute the title is 14 px, and the back and
        // right sizes follow it.
        float titleSize = a.getDimension(R.styleable.HeadLayout_hl_12_titleSize, 14f);
        float backSize = a.getDimension(R.styleable.HeadLayout_hl_10_backTextSize, titleSize);
        float rightSize = a.getDimension(R.styleable.HeadLayout_hl_11_rightTextSize, titleSize);

        // Right image and text are hidden by default; back image, back text and divider are shown
        // by default.
        boolean isShowRImageVisibility = a.getBoolean(R.styleable.HeadLayout_hl_17_showRightImage, false);
        boolean isShowRTextVisibility = a.getBoolean(R.styleable.HeadLayout_hl_18_showRightText, false);
        boolean showLImageVisibility=a.getBoolean(R.styleable.HeadLayout_hl_15_showBackImage,true);
        boolean showTextVisibility=a.getBoolean(R.styleable.HeadLayout_hl_16_showBackText,true);
        boolean isTitleBlod = a.getBoolean(R.styleable.HeadLayout_hl_14_titleBold, false);
        boolean isLineShow=a.getBoolean(R.styleable.HeadLayout_hl_04_showLine,true);

        int backImg = a.getResourceId(R.styleable.HeadLayout_hl_01_backImage, R.drawable.icon_back_hei);
        int rightImg = a.getResourceId(R.styleable.HeadLayout_hl_02_rightImage, R.drawable.nav_btn_more);

        imageView_back.setImageDrawable(getContext().getResources().getDrawable(backImg));
        imageView_right.setImageDrawable(getContext().getResources().getDrawable(rightImg));

        String title = a.getString(R.styleable.HeadLayout_hl_13_title);
        String backText = a.getString(R.styleable.HeadLayout_hl_08_backText);
        // Right text is read only when it is shown, so a hidden right text keeps whatever the
        // layout gives it.
        if (isShowRTextVisibility) {
            String mRightText = a.getString(R.styleable.HeadLayout_hl_09_rightText);
            textView_right.setText(mRightText);
        }
        a.recycle();


        textView_title.setText(title);
        textView_back.setText(backText);
        textView_back.setVisibility(showTextVisibility ? View.VISIBLE : View.GONE);
        imageView_back.setVisibility(showLImageVisibility ? View.VISIBLE : View.GONE);
        imageView_right.setVisibility(isShowRImageVisibility ? View.VISIBLE : View.GONE);
        textView_right.setVisibility(isShowRTextVisibility ? View.VISIBLE : View.GONE);

        // Pixel unit because getDimension has already converted the attribute.
        textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        textView_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSize);
        textView_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, backSize);

        textView_title.setTextColor(titleColor);
        textView_right.setTextColor(rightColor);
        textView_back.setTextColor(backColor);

        // Bold is only turned on here, never off.
        if (isTitleBlod) {
            textView_title.getPaint().setFakeBoldText(true);
        }

        // Background goes on the floatTop container, not on this view.
        findViewById(R.id.floatTop).setBackgroundColor(bg);
        line_view.setBackgroundColor(lineColor);
        line_view.setVisibility(isLineShow?VISIBLE:GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_head;
    }

    /**
     * Listener goes on the backBtn container rather than on the back image or text alone.
     */
    public void setBackClickListner(OnClickListener backClickListner) {
        findViewById(R.id.backBtn).setOnClickListener(backClickListner);
    }

    /**
     * Targets the rightBtn container, unlike the two setters below that attach to the right text
     * or right image only.
     */
    public void setRightClickListner(OnClickListener backClickListner) {
        findViewById(R.id.rightBtn).setOnClickListener(backClickListner);
    }


    public void setRightTextClickListner(OnClickListener rightClickListner) {
        textView_right.setOnClickListener(rightClickListner);
    }

    public void setRightImgClickListner(OnClickListener rightClickListner) {
        imageView_right.setOnClickListener(rightClickListner);
    }

    /**
     * Overrides the visibility set from the showRightImage attribute.
     */
    public void setRightImgVisibility(int visibility) {
        imageView_right.setVisibility(visibility);
    }

    public void setRightTxtVisibility(int visibility) {
        textView_right.setVisibility(visibility);
    }

    public TextView getRightTxtView() {
        return textView_right;
    }

    public TextView getTextView_title() {
        return textView_title;
    }

    public ImageView getImageView_back() {
        return imageView_back;
    }
}
