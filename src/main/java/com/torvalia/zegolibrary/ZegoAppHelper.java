/*
 * Returns null for any app ID passed in.
 */
package com.torvalia.zegolibrary;

/**
 * appID对应的signKey。App中不带任何key：没有key时返回null，由SDK自行处理。
 */
public class ZegoAppHelper {

    public static byte[] requestSignKey(long appID) {
        return null;
    }
}
