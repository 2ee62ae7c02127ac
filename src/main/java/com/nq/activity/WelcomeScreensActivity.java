/*
 * Shows the welcome pages in a ViewPager; the done button clears the first-signin flag and closes,
 * so HomeLandingPage's onCreate stops opening this screen.
 */
package com.nq.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;

/**
 * The welcome pages shown on the first start; the button leaves them for good.
 */
public class WelcomeScreensActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_screens);
		((ViewPager) findViewById(R.id.welcomepager)).setAdapter(
				new WelcomeScreenPagerAdapter(this, getSupportFragmentManager()));
		findViewById(R.id.welcomedone).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Cleared before finishing so the flag is stored before the activity goes away; later
		// starts skip the welcome pages.
		AppPreferences.setFirstSignin(this, false);
		finish();
	}
}
