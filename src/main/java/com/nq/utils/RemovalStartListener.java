/*
 * Counts down the owner's row animations and, once the last one ends, reports every pending
 * dismissal at once and resets the list. Each finished animation lowers dismissCounter. Only the
 * call that brings it to zero sorts the pending records, passes their positions to the callbacks,
 * restores the rows' views and cancels the touch gesture in progress.
 */
package com.nq.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Collections;
import java.util.Iterator;

class RemovalStartListener extends AnimatorListenerAdapter {
	final SwipeDismissListener owner;
	
    private final int notificationHeight;

    RemovalStartListener(SwipeDismissListener owner, int notificationHeight) {
		this.owner = owner;
        this.notificationHeight = notificationHeight;
	}
    
    @Override
    public void onAnimationEnd(Animator animation) {
        owner.dismissCounter--;
        if (owner.dismissCounter == 0) {
            // Sorts by descending position, so pending positions 1 and 4 reach onDismiss as [4,
            // 1].
            Collections.sort(owner.pendingDismissals);
            int dismissPositions[] = new int[owner.pendingDismissals.size()];
            for (int i = owner.pendingDismissals.size() - 1; i >= 0; i--)
                dismissPositions[i] = ((PendingDismissal)owner.pendingDismissals.get(i)).position;
            owner.callbacks.onDismiss(owner.listView, dismissPositions);
            owner.downPosition = -1;
            Iterator iterator = owner.pendingDismissals.iterator();
            do
            {
                if (!iterator.hasNext())
                    break;
                PendingDismissal dismissal = (PendingDismissal)iterator.next();
                // Undoes the swipe on each view: fully opaque, unshifted and back to
                // notificationHeight.
                dismissal.view.setAlpha(1.0F);
                dismissal.view.setTranslationX(0.0F);
                android.view.ViewGroup.LayoutParams layoutparams = dismissal.view.getLayoutParams();
                layoutparams.height = notificationHeight;
                dismissal.view.setLayoutParams(layoutparams);
            } while (true);
            // Cancel the ongoing touch gesture on the list
            long now = SystemClock.uptimeMillis();
            MotionEvent motionevent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
            owner.listView.dispatchTouchEvent(motionevent);
            // Cleared last, after the views are restored, so the next batch starts empty.
            owner.pendingDismissals.clear();
        }
    }
}
