package com.nq.utils;

import android.widget.AbsListView;

class ScrollListenerImpl implements AbsListView.OnScrollListener {

	final SwipeDismissListener owner;
	
	ScrollListenerImpl(SwipeDismissListener owner) {
		this.owner = owner;
	}
	
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState)
    {
    	// Runs on every scroll-state change, so swiping is re-enabled as soon as the list stops
    	// following the finger.
    	owner.setEnabled(scrollState != SCROLL_STATE_TOUCH_SCROLL);
    }
}
