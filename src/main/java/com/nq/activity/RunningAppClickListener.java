package com.nq.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system page of a running app, where it can be stopped or uninstalled.
 */
class RunningAppClickListener implements View.OnClickListener {
	final CardsFragment owner;
	final String packageName;

	RunningAppClickListener(CardsFragment owner, String packageName) {
		this.owner = owner;
		this.packageName = packageName;
	}

	@Override
	public void onClick(View view) {
		// The "package:" URI names the app whose system details page opens.
		owner.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
	}
}
