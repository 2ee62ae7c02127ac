package com.nq.virusscan;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Closes the call-protection popup and opens the system page of the app tapped in it.
 */
class RunningAppClickListener implements View.OnClickListener {
	final ScanPopupView owner;
	final String packageName;

	RunningAppClickListener(ScanPopupView owner, String packageName) {
		this.owner = owner;
		this.packageName = packageName;
	}

	@Override
	public void onClick(View view) {
		// The popup is removed first so it doesn't cover the settings page.
		owner.windowManager.removeView(owner.popupView);
		Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
		// Required when starting an activity from a context that is not an activity.
		details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.context.startActivity(details);
	}
}
