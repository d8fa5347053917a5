// Stand-in for the transferee image viewer (com.hitomi.tilibrary): a flat bar while the page
// loads.
package com.hitomi.tilibrary.style.progress;

import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressBarIndicator extends ProgressPieIndicator {

    @Override
    protected ProgressBar create(FrameLayout parent) {
        ProgressBar bar = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        bar.setIndeterminate(true);
        bar.setMinimumWidth((int) (120 * parent.getResources().getDisplayMetrics().density));
        return bar;
    }
}
