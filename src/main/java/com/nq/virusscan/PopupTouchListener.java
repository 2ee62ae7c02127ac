/*
 * Dismisses the owner's popup when a touch lands outside it. Returning false leaves the event
 * unconsumed, so other handling still runs.
 */
package com.nq.virusscan;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {

	final ScanPopupView owner;

	PopupTouchListener(ScanPopupView view) {
		owner = view;
	}

	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

			owner.windowManager.removeView(owner.popupView);

		}

		return false;
	}
}
