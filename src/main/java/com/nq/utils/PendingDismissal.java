/*
 * Records a row waiting to be removed, with its list position and view, and sorts such records by
 * descending position.
 */
package com.nq.utils;

import android.view.View;

class PendingDismissal
    implements Comparable {

	final SwipeDismissListener owner;
	
    public int position;
    public View view;

    public PendingDismissal(SwipeDismissListener owner, int position, View view)
    {
    	this.owner = owner;
    	this.position = position;
        this.view = view;
    }

    public int compareDescending(PendingDismissal pendingdismissal)
    {
        // Other minus own position, so 5 sorts before 2.
        return pendingdismissal.position - position;
    }

    @Override
    public int compareTo(Object obj)
    {
        return compareDescending((PendingDismissal) obj);
    }
}
