/*
 * Removes the owner's popup view from the window manager, dismissing the overlay.
 */
package com.nq.virusscan;

import android.view.View;

class PopupClickListener implements View.OnClickListener {

	final ScanPopupView owner;

	PopupClickListener(ScanPopupView view) {
		owner = view;
	}

	public void onClick(View view) {

		owner.windowManager.removeView(owner.popupView);
	}
}
