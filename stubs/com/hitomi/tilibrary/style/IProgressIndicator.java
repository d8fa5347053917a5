// Stand-in for the transferee image viewer (com.hitomi.tilibrary): progress shown while a page
// loads.
package com.hitomi.tilibrary.style;

import android.widget.FrameLayout;

public interface IProgressIndicator {
    void attach(int position, FrameLayout parent);

    void onStart(int position);

    void onFinish(int position);
}
