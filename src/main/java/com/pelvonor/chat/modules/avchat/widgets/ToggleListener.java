package com.pelvonor.chat.modules.avchat.widgets;

import android.view.View;

/**
 * Told when a ToggleView is switched on, off or disabled.
 */
public interface ToggleListener {

    void toggleOn(View v);

    void toggleOff(View v);

    void toggleDisable(View v);
}
