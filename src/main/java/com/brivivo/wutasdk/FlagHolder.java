/*
 * Holds a static int flag, which is set to 1 once when the class initializes and is returned by
 * getFlag.
 */
package com.brivivo.wutasdk;

import java.util.HashSet;

public final class FlagHolder {
    public static int getFlag() {
        return flag;
    }

    private static int flag;

    static {
        int[] arr = {1, 2, 3, 4, 5, 6, 7, 8};
        flag = 1;
        new HashSet<>();
    }
}
