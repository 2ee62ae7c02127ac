/*
 * Callback NQScrollView calls with its new and previous scroll offsets.
 */
package com.nq.customviews;

public interface OnScrollViewListener {

    void onScrollChanged(NQScrollView v, int l, int t, int oldl, int oldt);
}
