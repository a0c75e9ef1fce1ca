/*
 * Wraps its first child, which must implement Pullable, and moves it down by half the finger's
 * travel while the child reports it is at its top. A header text created in onFinishInflate sits
 * behind the child and shows as the child moves away. dispatchTouchEvent keeps the drag in pullY,
 * and on release it either starts a refresh through the listener or springs the view back. The
 * refreshing flag blocks new pulls until refreshFinish clears it.
 */
package com.velrovo.ebor.detection.PullableView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one Pullable view. Pulled down at its top past refreshDist it calls onRefresh, and the view
 * stays moved down until refreshFinish.
 */
public class PullToRefreshLayout extends FrameLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private OnRefreshListener mListener;
    private TextView headerText;
    private View pullableView;
    private float downY;
    private float pullY;
    private boolean refreshing = false;
    private final float refreshDist;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels, e.g. 120 px at density 2; it is both the pull needed to refresh and the
        // header's height.
        refreshDist = 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taken before the header is added, so it is the layout's own child from XML.
        pullableView = getChildAt(0);
        headerText = new TextView(getContext());
        headerText.setGravity(Gravity.CENTER);
        headerText.setText("下拉刷新");
        // Index 0 puts the header first in the FrameLayout's drawing order, underneath the pulled
        // view.
        addView(headerText, 0, new LayoutParams(LayoutParams.MATCH_PARENT, (int) refreshDist));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch casts the first child, so a child that does not implement Pullable throws
        // here.
        Pullable pullable = (Pullable) pullableView;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // A pullY of 0 means no drag is in progress.
                pullY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing) {
                    break;
                }
                // Half the finger's way, so the view follows with some resistance.
                float y = (ev.getY() - downY) / 2;
                if (y > 0 && pullable.canPullDown()) {
                    // On the first frame of a pull the children get a cancel event, so the list
                    // drops its own press or scroll before the layout takes over the moves.
                    if (pullY == 0) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // At density 2, a finger 300 px down gives y = 150, past the 120 px threshold,
                    // so the header switches to the release text.
                    pullY = y;
                    pullableView.setTranslationY(pullY);
                    headerText.setText(pullY >= refreshDist ? "释放立即刷新" : "下拉刷新");
                    // Returning here keeps the pulling moves from the list.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that never pulled reaches the children untouched.
                if (pullY == 0) {
                    break;
                }
                if (pullY >= refreshDist) {
                    refreshing = true;
                    // The view is held at exactly refreshDist, so the header stays fully shown
                    // during the refresh.
                    pullableView.setTranslationY(refreshDist);
                    headerText.setText("正在刷新...");
                    mListener.onRefresh(this);
                } else {
                    pullableView.setTranslationY(0);
                }
                pullY = 0;
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Ends a refresh: refreshResult is SUCCEED (0) or FAIL (1).
     */
    public void refreshFinish(int refreshResult) {
        refreshing = false;
        headerText.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        pullableView.setTranslationY(0);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
