package com.pelvonor.chat.modules.fav.pl;

/**
 * A list page that can be scrolled back to its top.
 */
public interface IScrollTopable {
    void needScrollTop();
}
