/*
 * Starts the VirusScanList activity from the fragment, with the fragment's activity as the
 * intent's context.
 */
package com.nq.activity;

import android.content.Intent;
import android.view.View;

import com.nq.virusscan.VirusScanList;

/**
 * Opens the list of the threats found.
 */
class VirusListClickListener implements View.OnClickListener {
	final CardsFragment owner;

	VirusListClickListener(CardsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.startActivity(new Intent(owner.getActivity(), VirusScanList.class));
	}
}
