/*
 * Waits for one row's animation to end, then passes that row's view and list position to
 * animateRemoval on the owning SwipeDismissListener.
 */
package com.nq.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class RemovalEndListener extends AnimatorListenerAdapter {
	
	final SwipeDismissListener owner;
	
    private final int position;
    private final View view;

    RemovalEndListener(SwipeDismissListener owner, View dismissView, int dismissPosition) {
    	this.owner = owner;
        view = dismissView;
        position = dismissPosition;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animateRemoval(view, position);
    }
}
