// Stand-in for the PLDroid player (com.pili.pldroid.player): player options by name.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer v = options.get(key);
        return v == null ? defaultValue : v;
    }
}
