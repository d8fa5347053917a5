package com.pelvonor.chat.common.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;

/**
 * Turns emoji text tags into images inside text.
 */
public class MoonUtil {
    /** Default emoji size relative to its intrinsic size. */
    private static final float DEF_SCALE = 0.6f;

    /**
     * Text with every known tag drawn as its emoji, scaled by scale and aligned with align
     * (an ImageSpan alignment).
     */
    public static SpannableString identifyFaceExpression(Context context, String text, int align, float scale) {
        SpannableString ss = new SpannableString(text == null ? "" : text);
        replaceAll(context, ss, 0, ss.length(), align, scale);
        return ss;
    }

    /**
     * Like identifyFaceExpression with the arguments in this order. The text keeps its length, so
     * callers may set more spans at indexes found in value.
     */
    public static SpannableString makeSpannableStringTags(Context context, String value, float scale, int align) {
        return makeSpannableStringTags(context, value, scale, align, true);
    }

    /**
     * The comment lists pass bTagClickable; the emoji spans set here are not clickable either
     * way, the lists add their own click spans afterwards.
     */
    public static SpannableString makeSpannableStringTags(Context context, String value, float scale, int align, boolean bTagClickable) {
        SpannableString ss = new SpannableString(value == null ? "" : value);
        replaceAll(context, ss, 0, ss.length(), align, scale);
        return ss;
    }

    /**
     * Replaces the tags in the count characters typed at start of an input field.
     */
    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
        if (count <= 0 || editable.length() < start + count) {
            return;
        }
        CharSequence s = editable.subSequence(start, start + count);
        Matcher m = EmojiManager.getPattern().matcher(s);
        while (m.find()) {
            int from = start + m.start();
            int to = start + m.end();
            Drawable d = getEmotDrawable(context, m.group(), DEF_SCALE);
            if (d != null) {
                editable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static void replaceAll(Context context, SpannableString ss, int start, int end, int align, float scale) {
        Matcher m = EmojiManager.getPattern().matcher(ss.subSequence(start, end));
        while (m.find()) {
            Drawable d = getEmotDrawable(context, m.group(), scale);
            if (d != null) {
                ss.setSpan(new ImageSpan(d, align), start + m.start(), start + m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static Drawable getEmotDrawable(Context context, String text, float scale) {
        Drawable drawable = EmojiManager.getDrawable(context, text);
        if (drawable != null) {
            int width = (int) (drawable.getIntrinsicWidth() * scale);
            int height = (int) (drawable.getIntrinsicHeight() * scale);
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }
}
