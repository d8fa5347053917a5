package com.pelvonor.chat.modules.avchat.widgets;

/**
 * State of a call control button.
 */
public enum ToggleState {
    OFF,
    ON,
    DISABLE
}
