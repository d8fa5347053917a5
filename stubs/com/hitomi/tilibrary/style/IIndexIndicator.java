// Stand-in for the transferee image viewer (com.hitomi.tilibrary): page index shown over the
// viewer.
package com.hitomi.tilibrary.style;

import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

public interface IIndexIndicator {
    void attach(FrameLayout parent);

    void onShow(ViewPager viewPager);
}
