/*
 * Cancels the dialog whose button was clicked, closing it with no further action.
 */
package com.nq.virusscan;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {
	final VirusScanList owner;

	DialogCloseListener(VirusScanList owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
