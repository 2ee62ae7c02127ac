package com.nq.utils;

import android.widget.AbsListView;

class ScrollListenerImpl implements AbsListView.OnScrollListener {

	final SwipeDismissListener owner;
	
	ScrollListenerImpl(SwipeDismissListener owner) {
		this.owner = owner;
	}
	
    @Override
    public void onScroll(AbsListView absListView, int i, int j, int k)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i)
    {
    	// Runs on every scroll-state change, so swiping is re-enabled as soon as the state leaves
    	// 1.
    	owner.setEnabled(i != 1);
    }
}
