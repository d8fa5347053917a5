/*
 * Parses a notice's JSON once, keeping its template text and its array of link items, and turns
 * them into display text. getFromateString substitutes each numbered placeholder with its item's
 * text. getSpannable builds on that result: it finds where each substituted text landed and
 * attaches a Clickable span carrying the item's type and params. If parsing fails, both fields
 * stay null and the methods return null or an empty span.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Text of a system ("custom") message: {"content": "... {0} ...", "custom": [{"type": "url",
 * "text": "...", "params": {...}}]}. Each "{i}" in content is replaced by custom[i].text, which
 * becomes a link of its type.
 */
public class NoticeText {

    private String content;
    private JSONArray custom;

    /**
     * Bad JSON is only logged, and content and custom then stay null. Input that parses to a null
     * object leaves them null as well.
     */
    public NoticeText(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            if (object != null) {
                content = object.getString("content");
                custom = object.getJSONArray("custom");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The plain text with every placeholder filled in; null when there is no content.
     */
    public String getFromateString() {
        if (content == null) {
            return null;
        }
        String text = content;
        if (custom != null) {
            // replace swaps every copy of the placeholder. With content "Tap {0} or {1}", item 0
            // text "here" and item 1 without text, the result is "Tap here or ".
            for (int i = 0; i < custom.size(); i++) {
                JSONObject item = custom.getJSONObject(i);
                text = text.replace("{" + i + "}", item == null || item.getString("text") == null ? "" : item.getString("text"));
            }
        }
        return text;
    }

    /**
     * The same text with each filled-in part clickable.
     */
    public SpannableString getSpannable(Context context) {
        String text = getFromateString();
        if (text == null) {
            return new SpannableString("");
        }
        SpannableString spannable = new SpannableString(text);
        if (custom == null) {
            return spannable;
        }
        // Half-open [start, end) ranges already turned into links, so two items with the same text
        // link different occurrences.
        List<int[]> used = new ArrayList<>();
        for (int i = 0; i < custom.size(); i++) {
            JSONObject item = custom.getJSONObject(i);
            if (item == null || item.getString("text") == null || item.getString("text").isEmpty()) {
                continue;
            }
            // An item whose type matches no ClickType key stays plain text.
            Clickable.ClickType type = getClickType(item.getString("type"));
            if (type == null) {
                continue;
            }
            String part = item.getString("text");
            // Example: in "Go here, then here" with two items both "here", the first links 3..7.
            // The second finds 3 again, sees it inside a used range, searches on from 4 and links
            // 14..18.
            int start = text.indexOf(part);
            while (start >= 0 && overlaps(used, start)) {
                start = text.indexOf(part, start + 1);
            }
            // With no free occurrence left, the item gets no span.
            if (start < 0) {
                continue;
            }
            int end = start + part.length();
            used.add(new int[]{start, end});
            spannable.setSpan(new Clickable(context, type, part, item.getJSONObject("params"), R.color.chat_link), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Only the start is tested: a position counts as taken when it lies inside any range, with the
     * end excluded.
     */
    private static boolean overlaps(List<int[]> used, int start) {
        for (int[] range : used) {
            if (start >= range[0] && start < range[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the key exactly and case-sensitively; a null or unknown key gives null.
     */
    private static Clickable.ClickType getClickType(String key) {
        if (key == null) {
            return null;
        }
        for (Clickable.ClickType type : Clickable.ClickType.values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return null;
    }
}
