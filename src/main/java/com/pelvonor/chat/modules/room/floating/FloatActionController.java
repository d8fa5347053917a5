/*
 * Holds one non-final static field that any code in the process can read or reassign.
 */
package com.pelvonor.chat.modules.room.floating;

/**
 * 悬浮窗的显示内容：图标地址（相对资源服务器或完整 URL）
 */
public class FloatActionController {
    public static String IMAGE_URL = "";
}
