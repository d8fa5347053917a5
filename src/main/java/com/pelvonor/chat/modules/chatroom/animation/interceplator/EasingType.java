/*
 * Groups the three easing directions, in, out and both, as one nested enum.
 */
package com.pelvonor.chat.modules.chatroom.animation.interceplator;

/**
 * 缓动方向
 */
public class EasingType {
    public enum Type {
        IN, OUT, INOUT
    }
}
