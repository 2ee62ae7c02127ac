/*
 * Lets a swiping list ask which rows may go, then report removed positions.
 */
package com.nq.utils;

import android.widget.ListView;

public interface DismissCallback
{

    public abstract boolean canDismiss(int position);

    public abstract void onDismiss(ListView listview, int positions[]);
}
