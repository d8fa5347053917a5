package com.pelvonor.common.animation;

/**
 * Parameters of a menu's zoom in / out animation.
 */
public class ZoomAnimation {

    public enum Direction {
        SHOW, HIDE
    }

    /**
     * The axis along which the menu's items are laid out.
     */
    public enum ShapeOritention {
        VERTICAL, HORIZONTAL
    }
}
