// Stand-in for the LRecyclerView library (com.github.jdsjlzx): a RecyclerView that calls its
// refresh listener when pulled down at the top and its load-more listener when scrolled to the
// last row; refreshComplete() ends either.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {

    public interface LScrollListener {
        void onScrollUp();

        void onScrollDown();

        void onScrolled(int distanceX, int distanceY);

        void onScrollStateChanged(int state);
    }

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private LScrollListener mLScrollListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mCanScroll = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY = -1;
    private int mDistanceY;
    private final int mPullDistance;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPullDistance = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLScrollListener(LScrollListener listener) {
        mLScrollListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    /** Ends a refresh or a load-more, so the next pull or end of list fires again. */
    public void refreshComplete() {
        mRefreshing = false;
        mLoadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return mCanScroll && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mCanScroll) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY < 0) {
                    mDownY = e.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The refresh fires only on release, after a drag of over 80dp while the list is
                // at its top, and no header is drawn during the pull, whereas the library shows a
                // refresh header that follows the finger.
                if (mDownY >= 0 && e.getRawY() - mDownY > mPullDistance && !canScrollVertically(-1)) {
                    startRefresh();
                }
                mDownY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                break;
        }
        return super.onTouchEvent(e);
    }

    private void startRefresh() {
        if (mPullRefreshEnabled && mRefreshListener != null && !mRefreshing && !mLoadingMore) {
            mRefreshing = true;
            mRefreshListener.onRefresh();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mLScrollListener != null) {
            if (dy > 0) {
                mLScrollListener.onScrollUp();
            } else if (dy < 0) {
                mLScrollListener.onScrollDown();
            }
            mDistanceY += dy;
            mLScrollListener.onScrolled(dx, Math.max(mDistanceY, 0));
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (mLScrollListener != null) {
            mLScrollListener.onScrollStateChanged(state);
        }
        if (state == SCROLL_STATE_IDLE && mLoadMoreListener != null && !mLoadingMore && !mRefreshing
                && isLastRowVisible()) {
            // No loading footer is added or shown while more rows load, whereas the library shows
            // one at the end of the list.
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    private boolean isLastRowVisible() {
        LayoutManager lm = getLayoutManager();
        Adapter adapter = getAdapter();
        if (lm == null || adapter == null || lm.getChildCount() == 0) {
            return false;
        }
        int last;
        if (lm instanceof GridLayoutManager || lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] into = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            last = -1;
            for (int p : into) {
                last = Math.max(last, p);
            }
        } else {
            return false;
        }
        return last >= adapter.getItemCount() - 1;
    }
}
