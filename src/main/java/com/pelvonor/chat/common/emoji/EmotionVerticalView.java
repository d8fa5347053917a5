/*
 * Shows the emoji tags from EmojiManager in a seven-column grid followed by a delete cell, and
 * reports each tapped cell to a listener. The constructor builds the grid and its click handler
 * once. The grid has no items until show runs, and show sets the listener, refills the shared keys
 * list and installs a fresh adapter. The adapter and the click handler both read keys by position,
 * which keeps them in step.
 */
package com.pelvonor.chat.common.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji panel: a grid of the emoji set with a delete key at the end. show wires it to a listener.
 */
public class EmotionVerticalView extends LinearLayout {
    /**
     * Key of the delete cell; the listener receives this same string when delete is tapped.
     */
    private static final String DEL = "/DEL";
    private final GridView grid;
    /**
     * Cell keys in grid order, empty until show fills them.
     */
    private final List<String> keys = new ArrayList<>();
    private IEmoticonSelectedListener listener;

    public EmotionVerticalView(Context context) {
        this(context, null);
    }

    public EmotionVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setVerticalSpacing(OtherUtils.dpToPx(8));
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a null listener the tap is dropped.
                if (listener != null) {
                    // The position maps straight into keys, so tapping the last cell sends DEL.
                    listener.onEmojiSelected(keys.get(position));
                }
            }
        });
    }

    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
        // Cleared before refilling so that repeated show calls do not duplicate emojis.
        keys.clear();
        keys.addAll(EmojiManager.getDisplayTexts());
        // Appended last, so with 20 emojis the delete cell sits at position 20, the seventh cell
        // of the third row.
        keys.add(DEL);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return keys.size();
            }

            @Override
            public Object getItem(int position) {
                return keys.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String key = keys.get(position);
                // Every cell is a 32dp square.
                int size = OtherUtils.dpToPx(32);
                // The delete cell shows a backspace character as text instead of an image.
                if (DEL.equals(key)) {
                    TextView tv = new TextView(getContext());
                    tv.setText("\u232b");
                    tv.setGravity(Gravity.CENTER);
                    tv.setLayoutParams(new GridView.LayoutParams(size, size));
                    return tv;
                }
                // convertView is not reused, so each call builds a new view.
                ImageView iv = new ImageView(getContext());
                iv.setLayoutParams(new GridView.LayoutParams(size, size));
                // A tag whose image cannot be decoded gets a null drawable, which leaves the cell
                // blank.
                iv.setImageDrawable(EmojiManager.getDrawable(getContext(), key));
                return iv;
            }
        });
        // Makes the panel visible on every call, even if it was hidden before.
        setVisibility(VISIBLE);
    }
}
