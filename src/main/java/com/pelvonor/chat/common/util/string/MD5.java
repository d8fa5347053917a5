/*
 * Hashes the bytes with MD5 into 32 lower-case hex characters; it returns an empty string on any
 * exception.
 */
package com.pelvonor.chat.common.util.string;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5 {

    public static String getMD5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask makes byte -1 print as "ff" instead of "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
