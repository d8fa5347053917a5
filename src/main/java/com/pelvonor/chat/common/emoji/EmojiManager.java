package com.pelvonor.chat.common.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.pelvonor.chat.MyApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The emoji set. Each image in the assets folder "emoji" is one emoji; its text tag is the file
 * name without extension in square brackets, e.g. emoji/微笑.png is "[微笑]". Without that folder
 * the set is empty.
 */
public class EmojiManager {
    private static final String EMOJI_DIR = "emoji";
    private static final Pattern PATTERN = Pattern.compile("\\[[^\\[\\]]{1,10}\\]");
    private static final Map<String, String> TAG_TO_FILE = new LinkedHashMap<>();
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(64);
    private static boolean loaded = false;

    /**
     * Matches any text tag; use contains or getDrawable to tell a known one.
     */
    public static Pattern getPattern() {
        return PATTERN;
    }

    private static synchronized void load(Context context) {
        if (loaded || context == null) {
            return;
        }
        loaded = true;
        try {
            String[] files = context.getAssets().list(EMOJI_DIR);
            if (files == null) {
                return;
            }
            for (String file : files) {
                int dot = file.lastIndexOf('.');
                String name = dot > 0 ? file.substring(0, dot) : file;
                TAG_TO_FILE.put("[" + name + "]", EMOJI_DIR + "/" + file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getDisplayCount() {
        load(MyApplication.applicationContext);
        return TAG_TO_FILE.size();
    }

    public static List<String> getDisplayTexts() {
        load(MyApplication.applicationContext);
        return Collections.unmodifiableList(new ArrayList<>(TAG_TO_FILE.keySet()));
    }

    public static boolean contains(String text) {
        load(MyApplication.applicationContext);
        return TAG_TO_FILE.containsKey(text);
    }

    /**
     * The image of a text tag, or null for an unknown tag.
     */
    public static Drawable getDrawable(Context context, String text) {
        load(context);
        String file = TAG_TO_FILE.get(text);
        if (file == null) {
            return null;
        }
        Bitmap bitmap = CACHE.get(file);
        if (bitmap == null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(file);
                bitmap = android.graphics.BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            if (bitmap == null) {
                return null;
            }
            CACHE.put(file, bitmap);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
