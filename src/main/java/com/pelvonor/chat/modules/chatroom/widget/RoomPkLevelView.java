/*
 * Draws a PK rank badge: one image for the rank level, plus a star row for a star value passed as
 * a decimal string. setData picks a case from the parsed value. For values up to 5 it resizes and
 * shows five star views, giving whole stars the full or empty image and the single partial star an
 * image from the float setLevel overload. That overload rounds the remainder to tenths and maps it
 * to one of nine partial images. Values above 5 hide the row and show one star with the value
 * printed beside it.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class RoomPkLevelView extends CustomBaseViewRelative{
    /**
     * Holds the image for the rank level given to setData; the star views below carry the star
     * value.
     */
    private ImageView mPkLevel;
    /**
     * Star slots filled left to right; in each case the slots before the partial star get the full
     * image and those after it the empty image.
     */
    private ImageView mStar_1;
    private ImageView mStar_2;
    private ImageView mStar_3;
    private ImageView mStar_4;
    private ImageView mStar_5;
    private ImageView mStarMore;//用于星级超过5时显示的星级
    private TextView mStarMoreText;//用于显示数字级别的星级
    public RoomPkLevelView(Context context) {
        super(context);
    }

    public RoomPkLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // setData calls setVisibility on these fields directly, so it relies on each lookup here
        // having found its view.
        mPkLevel = (ImageView) findViewById(R.id.dialog_pk_level);
        mStar_1 = (ImageView) findViewById(R.id.dialog_star_1);
        mStar_2 = (ImageView) findViewById(R.id.dialog_star_2);
        mStar_3 = (ImageView) findViewById(R.id.dialog_star_3);
        mStar_4 = (ImageView) findViewById(R.id.dialog_star_4);
        mStar_5 = (ImageView) findViewById(R.id.dialog_star_5);
        mStarMore = (ImageView) findViewById(R.id.dialog_star_more);
        mStarMoreText = (TextView) findViewById(R.id.dialog_star_more_text);

    }

    @Override
    protected int getLayoutId() {
        // Names the layout whose ids initView looks up.
        return R.layout.room_pk_level;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * @param textSize 星级超过5时数字文字的尺寸，单位sp
     * @param starSize 星级的尺寸，单位dp
     */
    public void setData(int pkLevel, String pkStar,int textSize,int starSize) {
        // Every case below sets all five stars and the overflow star, because the view keeps
        // whatever an earlier call left, such as stars hidden by the above-5 case.
        mPkLevel.setImageResource(ImageRes.getPkLevelRes(pkLevel));

        // pkStar is parsed with Float.valueOf, so text that is not a number throws
        // NumberFormatException here; null, 0 and negative values go to the five empty stars at
        // the end.
        if (pkStar != null&&Float.valueOf(pkStar)>0) {
            // Whole values 1 to 5 are matched before the ranges below. Those ranges include the
            // whole number, and would pass a zero remainder to the fractional setLevel. That
            // method shows an empty star for 0.
            if (Float.valueOf(pkStar)==1f){  //1个满星
                // Sizes are applied on each call, so a new starSize replaces the one set by an
                // earlier call.
                setStartSize(mStar_1,starSize);
                setStartSize(mStar_2,starSize);
                setStartSize(mStar_3,starSize);
                setStartSize(mStar_4,starSize);
                setStartSize(mStar_5,starSize);

                // Visibility is restored in each branch because the above-5 branch sets these
                // stars to GONE and a later call may show a smaller value.
                mStar_1.setVisibility(View.VISIBLE);
                mStar_2.setVisibility(View.VISIBLE);
                mStar_3.setVisibility(View.VISIBLE);
                mStar_4.setVisibility(View.VISIBLE);
                mStar_5.setVisibility(View.VISIBLE);
                setLevel(mStar_1, true);
                setLevel(mStar_2, false);
                setLevel(mStar_3, false);
                setLevel(mStar_4, false);
                setLevel(mStar_5, false);
                // Only the text of mStarMoreText is cleared; nothing in this class changes its
                // visibility.
                mStarMore.setVisibility(GONE);
                mStarMoreText.setText("");
            }else if (Float.valueOf(pkStar)==2f){  //2个满星
                setStartSize(mStar_1,starSize);
                setStartSize(mStar_2,starSize);
                setStartSize(mStar_3,starSize);
                setStartSize(mStar_4,starSize);
                setStartSize(mStar_5,starSize);
                mStar_1.setVisibility(View.VISIBLE);
                mStar_2.setVisibility(View.VISIBLE);
                mStar_3.setVisibility(View.VISIBLE);
                mStar_4.setVisibility(View.VISIBLE);
                mStar_5.setVisibility(View.VISIBLE);
                setLevel(mStar_1, true);
                setLevel(mStar_2, true);
                setLevel(mStar_3, false);
                setLevel(mStar_4, false);
                setLevel(mStar_5, false);
                mStarMore.setVisibility(GONE);
                mStarMoreText.setText("");
            }else if (Float.valueOf(pkStar)==3f){  //3个满星
                setStartSize(mStar_1,starSize);
                setStartSize(mStar_2,starSize);
                setStartSize(mStar_3,starSize);
                setStartSize(mStar_4,starSize);
                setStartSize(mStar_5,starSize);
                mStar_1.setVisibility(View.VISIBLE);
                mStar_2.setVisibility(View.VISIBLE);
                mStar_3.setVisibility(View.VISIBLE);
                mStar_4.setVisibility(View.VISIBLE);
                mStar_5.setVisibility(View.VISIBLE);
                setLevel(mStar_1, true);
                setLevel(mStar_2, true);
                setLevel(mStar_3, true);
                setLevel(mStar_4, false);
                setLevel(mStar_5, false);
                mStarMore.setVisibility(GONE);
                mStarMoreText.setText("");
            }else if (Float.valueOf(pkStar)==4f){  //4个满星
                setStartSize(mStar_1,starSize);
                setStartSize(mStar_2,starSize);
                setStartSize(mStar_3,starSize);
                setStartSize(mStar_4,starSize);
                setStartSize(mStar_5,starSize);
                mStar_1.setVisibility(View.VISIBLE);
                mStar_2.setVisibility(View.VISIBLE);
                mStar_3.setVisibility(View.VISIBLE);
                mStar_4.setVisibility(View.VISIBLE);
                mStar_5.setVisibility(View.VISIBLE);
                setLevel(mStar_1, true);
                setLevel(mStar_2, true);
                setLevel(mStar_3, true);
                setLevel(mStar_4, true);
                setLevel(mStar_5, false);
                mStarMore.setVisibility(GONE);
                mStarMoreText.setText("");
            }else if (Float.valueOf(pkStar)==5f){  //5个满星
                setStartSize(mStar_1,starSize);
                setStartSize(mStar_2,starSize);
                setStartSize(mStar_3,starSize);
                setStartSize(mStar_4,starSize);
                setStartSize(mStar_5,starSize);
                mStar_1.setVisibility(View.VISIBLE);
                mStar_2.setVisibility(View.VISIBLE);
                mStar_3.setVisibility(View.VISIBLE);
                mStar_4.setVisibility(View.VISIBLE);
                mStar_5.setVisibility(View.VISIBLE);
                setLevel(mStar_1, true);
                setLevel(mStar_2, true);
                setLevel(mStar_3, true);
                setLevel(mStar_4, true);
                setLevel(mStar_5, true);
                mStarMore.setVisibility(GONE);
                mStarMoreText.setText("");
            }else if (Float.valueOf(pkStar)>0 && Float.valueOf(pkStar)<1){ //一个未满星
                setStartSize(mStar_1,starSize);
                setStartSize(mStar_2,starSize);
                setStartSize(mStar_3,starSize);
                setStartSize(mStar_4,starSize);
                setStartSize(mStar_5,starSize);
                mStar_1.setVisibility(View.VISIBLE);
                mStar_2.setVisibility(View.VISIBLE);
                mStar_3.setVisibility(View.VISIBLE);
                mStar_4.setVisibility(View.VISIBLE);
                mStar_5.setVisibility(View.VISIBLE);
                setLevel(mStar_1, Float.valueOf(pkStar));
                setLevel(mStar_2, false);
                setLevel(mStar_3, false);
                setLevel(mStar_4, false);
                setLevel(mStar_5, false);
                mStarMore.setVisibility(GONE);
                mStarMoreText.setText("");
            }else if (Float.valueOf(pkStar)>=1 && Float.valueOf(pkStar)<2){ //二个星左边一个是满的，右边一个是有缺损的
                setStartSize(mStar_1,starSize);
                setStartSize(mStar_2,starSize);
                setStartSize(mStar_3,starSize);
                setStartSize(mStar_4,starSize);
                setStartSize(mStar_5,starSize);
                mStar_1.setVisibility(View.VISIBLE);
                mStar_2.setVisibility(View.VISIBLE);
                mStar_3.setVisibility(View.VISIBLE);
                mStar_4.setVisibility(View.VISIBLE);
                mStar_5.setVisibility(View.VISIBLE);
                setLevel(mStar_1, true);
                setLevel(mStar_2, Float.valueOf(pkStar)-1);
                setLevel(mStar_3, false);
                setLevel(mStar_4, false);
                setLevel(mStar_5, false);
                mStarMore.setVisibility(GONE);
                mStarMoreText.setText("");
            }else if (Float.valueOf(pkStar)>=2 && Float.valueOf(pkStar)<3){ //前两个满星，第三个有缺损
                setStartSize(mStar_1,starSize);
                setStartSize(mStar_2,starSize);
                setStartSize(mStar_3,starSize);
                setStartSize(mStar_4,starSize);
                setStartSize(mStar_5,starSize);
                mStar_1.setVisibility(View.VISIBLE);
                mStar_2.setVisibility(View.VISIBLE);
                mStar_3.setVisibility(View.VISIBLE);
                mStar_4.setVisibility(View.VISIBLE);
                mStar_5.setVisibility(View.VISIBLE);
                setLevel(mStar_1, true);
                setLevel(mStar_2, true);
                setLevel(mStar_3, Float.valueOf(pkStar)-2f);
                setLevel(mStar_4, false);
                setLevel(mStar_5, false);
                mStarMore.setVisibility(GONE);
                mStarMoreText.setText("");
            }else if (Float.valueOf(pkStar)>=3 && Float.valueOf(pkStar)<4){ //前三个满星，第四个有缺损
                setStartSize(mStar_1,starSize);
                setStartSize(mStar_2,starSize);
                setStartSize(mStar_3,starSize);
                setStartSize(mStar_4,starSize);
                setStartSize(mStar_5,starSize);
                mStar_1.setVisibility(View.VISIBLE);
                mStar_2.setVisibility(View.VISIBLE);
                mStar_3.setVisibility(View.VISIBLE);
                mStar_4.setVisibility(View.VISIBLE);
                mStar_5.setVisibility(View.VISIBLE);
                setLevel(mStar_1, true);
                setLevel(mStar_2, true);
                setLevel(mStar_3, true);
                setLevel(mStar_4, Float.valueOf(pkStar)-3f);
                setLevel(mStar_5, false);
                mStarMore.setVisibility(GONE);
                mStarMoreText.setText("");
            }else if (Float.valueOf(pkStar)>=4 && Float.valueOf(pkStar)<5){ //前四个满星，第五个有缺损
                setStartSize(mStar_1,starSize);
                setStartSize(mStar_2,starSize);
                setStartSize(mStar_3,starSize);
                setStartSize(mStar_4,starSize);
                setStartSize(mStar_5,starSize);
                mStar_1.setVisibility(View.VISIBLE);
                mStar_2.setVisibility(View.VISIBLE);
                mStar_3.setVisibility(View.VISIBLE);
                mStar_4.setVisibility(View.VISIBLE);
                mStar_5.setVisibility(View.VISIBLE);
                setLevel(mStar_1, true);
                setLevel(mStar_2, true);
                setLevel(mStar_3, true);
                setLevel(mStar_4, true);
                setLevel(mStar_5, Float.valueOf(pkStar)-4f);
                mStarMore.setVisibility(GONE);
                mStarMoreText.setText("");
            }else {  //星级超过5级
                //隐藏5个星，只显示mStarMore和数字星级
                mStar_1.setVisibility(View.GONE);
                mStar_2.setVisibility(View.GONE);
                mStar_3.setVisibility(View.GONE);
                mStar_4.setVisibility(View.GONE);
                mStar_5.setVisibility(View.GONE);
                // Any value above 5 reaches this case, fractional ones such as 5.5 included,
                // because the range checks above stop below 5; only mStarMore is resized, and
                // textSize is used only here.
                setStartSize(mStarMore,starSize);
                mStarMore.setVisibility(VISIBLE);
                mStarMoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
                // The raw pkStar string, not the parsed float, fills the pk_level_start format, so
                // the caller's formatting is kept, e.g. "6.0" stays "6.0".
                mStarMoreText.setText(String.format(getContext().getResources().getString(R.string.pk_level_start),pkStar));
            }
        } else {
            //星级为空或不大于0时，默认显示5个空星图标
            setStartSize(mStar_1,starSize);
            // Also applies starSize, so the empty row matches the size used by the other cases.
            setStartSize(mStar_2,starSize);
            setStartSize(mStar_3,starSize);
            setStartSize(mStar_4,starSize);
            setStartSize(mStar_5,starSize);
            mStar_1.setVisibility(View.VISIBLE);
            mStar_2.setVisibility(View.VISIBLE);
            mStar_3.setVisibility(View.VISIBLE);
            mStar_4.setVisibility(View.VISIBLE);
            mStar_5.setVisibility(View.VISIBLE);
            setLevel(mStar_1, false);
            setLevel(mStar_2, false);
            setLevel(mStar_3, false);
            setLevel(mStar_4, false);
            setLevel(mStar_5, false);
            mStarMore.setVisibility(GONE);
            mStarMoreText.setText("");
        }
    }

    /**
     * 按小数部分显示未满星的图片
     */
    private void setLevel(ImageView mPkStar, float pkStar) {
        // setData passes the part of the value past the last full star, which its range checks
        // keep at 0 or above and below 1.
        if (mPkStar == null){
            return;
        }
        // 减法会带来浮点误差，先取到一位小数再比较
        pkStar = Math.round(pkStar * 10) / 10f;
        // Results 0.1 to 0.9 pick a partial image. A remainder that rounds to 0 or 1, such as
        // 0.04 or 0.97, shows an empty or a full star.
        if (pkStar < 0.1f){
            setLevel(mPkStar, false);
        }else if (pkStar > 0.9f){
            setLevel(mPkStar, true);
        }else if (pkStar == 0.1f){
            // Dividing the rounded int by 10f yields the same float as the literal, so these exact
            // == checks each match one of the nine tenths.
            mPkStar.setImageResource(R.drawable.pkduanwei_xingxing1);
        }else if (pkStar == 0.2f){
            mPkStar.setImageResource(R.drawable.pkduanwei_xingxing2);
        }else if (pkStar == 0.3f){
            mPkStar.setImageResource(R.drawable.pkduanwei_xingxing3);
        }else if (pkStar == 0.4f){
            mPkStar.setImageResource(R.drawable.pkduanwei_xingxing4);
        }else if (pkStar == 0.5f){
            mPkStar.setImageResource(R.drawable.pkduanwei_xingxing5);
        }else if (pkStar == 0.6f){
            mPkStar.setImageResource(R.drawable.pkduanwei_xingxing6);
        }else if (pkStar == 0.7f){
            mPkStar.setImageResource(R.drawable.pkduanwei_xingxing7);
        }else if (pkStar == 0.8f){
            mPkStar.setImageResource(R.drawable.pkduanwei_xingxing8);
        }else if (pkStar == 0.9f){
            mPkStar.setImageResource(R.drawable.pkduanwei_xingxing9);
        }
    }

    private void setLevel(ImageView mPkStar, boolean pkStarStatus) {
        if (mPkStar == null){
            return;
        }
        // Full image when true, empty image when false; the float overload also lands here for
        // remainders that round to 0 or 1.
        mPkStar.setImageResource(pkStarStatus ? R.drawable.pkduanwei_manxingxing : R.drawable.duanwei_kongxing);
    }

    private void setStartSize(ImageView mPkStar,int size){
        if (mPkStar == null){
            return;
        }
        ViewGroup.LayoutParams layoutParams = mPkStar.getLayoutParams();
        // Width and height both get size in dp converted to pixels, keeping each star square;
        // setLayoutParams is called again so the changed params take effect.
        layoutParams.width =OtherUtils.dpToPx(size);
        layoutParams.height =OtherUtils.dpToPx(size);
        mPkStar.setLayoutParams(layoutParams);
    }

}
