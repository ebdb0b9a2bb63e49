package com.evvirio.protocool.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports whether the user scrolls up or down the list.
 */
public class ObsevableListView extends ListView {

    public interface OnScrollStateChanged {
        void onScrolledUp();

        void onScrolledDown();
    }

    /**
     * Last seen scroll position; -1 until the first scroll after a reset.
     */
    private int lastFirstItem = -1;
    private int lastTop = 0;

    public ObsevableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListeners(final OnScrollStateChanged listener) {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = view.getChildAt(0);
                int top = first == null ? 0 : first.getTop();
                if (lastFirstItem >= 0) {
                    if (firstVisibleItem > lastFirstItem || (firstVisibleItem == lastFirstItem && top < lastTop))
                        listener.onScrolledDown();
                    else if (firstVisibleItem < lastFirstItem || top > lastTop)
                        listener.onScrolledUp();
                }
                lastFirstItem = firstVisibleItem;
                lastTop = top;
            }
        });
    }

    /**
     * Forgets the last scroll position, so a new adapter's first scroll only sets it.
     */
    public void resetCountObservableFix() {
        lastFirstItem = -1;
    }
}
