package com.pelvonor.chat.thridparty.ilive;

/**
 * Told when a sign-in has finished and the user's profile is loaded.
 */
public interface OnLoginListener {
    void onComplete();
}
