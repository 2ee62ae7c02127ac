/*
 * Supplies the child views for the tray's notification switcher. Each is inflated from the
 * notification layout without a parent and gets its own click listener, which opens the home
 * screen for that notification.
 */
package com.nq.windowtray;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import com.nq.optimizemyandroid.R;

class NotificationFactory implements ViewSwitcher.ViewFactory {
	final TrayView tray;

	NotificationFactory(TrayView tray) {
		this.tray = tray;
	}

	@Override
	public View makeView() {
        LayoutInflater inflater = LayoutInflater.from(tray.getContext());
        View v = inflater.inflate(R.layout.tray_notification_layout, null);
        v.setOnClickListener(new NotificationClickListener(this));
        return v;
	}
};
