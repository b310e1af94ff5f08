/*
 * Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout): a layout around a scrolling list that is idle,
 * refreshing or loading more. setRefreshing(true) / setLoadingMore(true) from idle enter that state and then call the
 * listener once; a pull down at the top of the list (while enabled) or a pull up at its end (while load-more is
 * enabled) does the same. It draws no header or footer. Holds only the members the app calls.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;

    /** How far a pull has to go, in dp, before it starts a refresh or a load. */
    private static final int TRIGGER_DP = 64;

    private int mStatus = STATUS_IDLE;
    private boolean mLoadMoreEnabled = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private final int mTouchSlop;
    private final int mTriggerOffset;
    private float mDownY;
    /** 1 while pulling down to refresh, -1 while pulling up to load more, 0 otherwise. */
    private int mPull;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerOffset = (int) (TRIGGER_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enable) {
        mLoadMoreEnabled = enable;
    }

    public boolean isRefreshing() {
        return mStatus == STATUS_REFRESHING;
    }

    public boolean isLoadingMore() {
        return mStatus == STATUS_LOADING_MORE;
    }

    /**
     * true from idle enters the refreshing state, then calls onRefresh once (so a setRefreshing(true) made from inside
     * onRefresh does nothing); false ends a refresh.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (mStatus == STATUS_IDLE) {
                mStatus = STATUS_REFRESHING;
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
            }
        } else if (mStatus == STATUS_REFRESHING) {
            mStatus = STATUS_IDLE;
        }
    }

    /** As setRefreshing, for loading more; true does nothing while load-more is disabled. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (mStatus == STATUS_IDLE && mLoadMoreEnabled) {
                mStatus = STATUS_LOADING_MORE;
                if (mLoadMoreListener != null) {
                    mLoadMoreListener.onLoadMore();
                }
            }
        } else if (mStatus == STATUS_LOADING_MORE) {
            mStatus = STATUS_IDLE;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mPull = pullDirection(ev.getY() - mDownY);
                break;
            default:
                break;
        }
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: follow it here.
                mDownY = ev.getY();
                mPull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPull == 0) {
                    mPull = pullDirection(ev.getY() - mDownY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                if (mPull > 0 && dy >= mTriggerOffset) {
                    setRefreshing(true);
                } else if (mPull < 0 && -dy >= mTriggerOffset) {
                    setLoadingMore(true);
                }
                mPull = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPull = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Which pull a move of dy pixels starts: down at the top of the content, up at its end, or none. */
    private int pullDirection(float dy) {
        if (!isEnabled() || mStatus != STATUS_IDLE) {
            return 0;
        }
        if (dy > mTouchSlop && !canChildScroll(-1)) {
            return 1;
        }
        if (dy < -mTouchSlop && mLoadMoreEnabled && !canChildScroll(1)) {
            return -1;
        }
        return 0;
    }

    private boolean canChildScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }
}
