/*
 * Saves the card toggle's new state as the call-protection switch in the app preferences.
 */
package com.nq.activity;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.nq.preferences.AppPreferences;

/**
 * Turns call protection on or off.
 */
class CallProtectionToggleListener implements CompoundButton.OnCheckedChangeListener {
	final CardsFragment owner;
	final ToggleButton toggle;

	CallProtectionToggleListener(CardsFragment owner, ToggleButton toggle) {
		this.owner = owner;
		this.toggle = toggle;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Writes on every change, including changes made by setChecked from code, since the
		// listener cannot tell them apart.
		AppPreferences.setCallProtectionSwitch(owner.getActivity(), isChecked);
	}
}
