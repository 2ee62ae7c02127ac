/*
 * Logs the QR-code launch event and asks an installed scanner app for a code; the result comes
 * back to HomeLandingPage.onActivityResult under REQUEST_QR_SCAN.
 */
package com.nq.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nq.utils.LaunchSourceKeys;

/**
 * Asks a QR scanner app for a code; HomeLandingPage checks the URL it returns.
 */
class QrScanClickListener implements View.OnClickListener {
	final CardsFragment owner;

	QrScanClickListener(CardsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		FlurryAgent.logEvent(LaunchSourceKeys.safeBrowsingCardLaunchQrcode);
		try {
			// Started from the activity, not the fragment, so the request code reaches the
			// activity's onActivityResult unchanged.
			owner.getActivity().startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"),
					HomeLandingPage.REQUEST_QR_SCAN);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(owner.getActivity(), "No QR code scanner is installed", Toast.LENGTH_SHORT).show();
		}
	}
}
