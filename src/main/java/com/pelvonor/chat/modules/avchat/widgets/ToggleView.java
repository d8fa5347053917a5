/*
 * Binds a view's clicks to a three-state toggle: setState keeps the state field, the view's
 * enabled flag and its selected flag in step, and a click flips between ON and OFF and then tells
 * the listener. Calls to on, off and enable change only the look and never call the listener;
 * disable is the one method that reports itself.
 */
package com.pelvonor.chat.modules.avchat.widgets;

import android.view.View;

/**
 * Makes a call control button switch between on and off on each tap, and ignore taps while
 * disabled. The view's selected state shows "on".
 */
public class ToggleView implements View.OnClickListener {

    private final View view;
    private final ToggleListener listener;
    private ToggleState state;

    public ToggleView(View view, ToggleState state, ToggleListener listener) {
        this.view = view;
        this.listener = listener;
        view.setOnClickListener(this);
        // Fields are set before setState, so state and view agree from the start; the listener is
        // not told of the initial state.
        setState(state);
    }

    @Override
    public void onClick(View v) {
        // setEnabled(false) already stops most taps; this check also covers direct onClick calls.
        if (state == ToggleState.DISABLE) {
            return;
        }
        if (state == ToggleState.ON) {
            setState(ToggleState.OFF);
            listener.toggleOff(v);
        } else {
            setState(ToggleState.ON);
            listener.toggleOn(v);
        }
    }

    public void enable() {
        setState(ToggleState.OFF);
    }

    public void disable() {
        setState(ToggleState.DISABLE);
        listener.toggleDisable(view);
    }

    public void on() {
        setState(ToggleState.ON);
    }

    public void off() {
        setState(ToggleState.OFF);
    }

    public boolean isEnable() {
        return state != ToggleState.DISABLE;
    }

    public ToggleState getState() {
        return state;
    }

    private void setState(ToggleState state) {
        this.state = state;
        view.setEnabled(state != ToggleState.DISABLE);
        view.setSelected(state == ToggleState.ON);
    }
}
