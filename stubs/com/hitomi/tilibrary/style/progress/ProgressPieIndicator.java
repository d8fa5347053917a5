// Stand-in for the transferee image viewer (com.hitomi.tilibrary): a round spinner in the middle
// of the page while it loads.
package com.hitomi.tilibrary.style.progress;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.hitomi.tilibrary.style.IProgressIndicator;

public class ProgressPieIndicator implements IProgressIndicator {

    private final SparseArray<View> views = new SparseArray<>();

    protected View create(FrameLayout parent) {
        // A spinning ProgressBar with no percentage, where the library draws a pie that fills as
        // the image loads.
        return new ProgressBar(parent.getContext());
    }

    @Override
    public void attach(int position, FrameLayout parent) {
        View view = create(parent);
        view.setVisibility(View.GONE);
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        views.put(position, view);
    }

    @Override
    public void onStart(int position) {
        View view = views.get(position);
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish(int position) {
        View view = views.get(position);
        if (view != null) view.setVisibility(View.GONE);
    }
}
