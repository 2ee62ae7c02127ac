/*
 * ScrollView that reports every scroll position change to one optional listener before the normal
 * ScrollView handling runs.
 */
package com.nq.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NQScrollView extends ScrollView {

	private OnScrollViewListener scrollListener;

	public NQScrollView(Context context) {
		super(context);
	}

	public NQScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	

	public NQScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Without a listener the view just scrolls.
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Holds a single listener; a later call replaces it, and passing null stops the callbacks.
	 */
	public void setOnScrollViewListener(OnScrollViewListener listener) {
		scrollListener = listener;
	}

}
