/*
 * Handles a tap on a notification view. The view's tag is parsed as the event key and the tray
 * opens the home screen for it. The cached entry, rebuilt as title, separator and key, is then
 * removed.
 */
package com.nq.windowtray;

import android.view.View;
import android.widget.TextView;

import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;

class NotificationClickListener implements View.OnClickListener {
	final NotificationFactory factory;

	NotificationClickListener(NotificationFactory factory) {
		this.factory = factory;
	}
	
	@Override
	public void onClick(View view) {
		TextView nt = (TextView) view.findViewById(R.id.notificationtitle);
		String key = (String) view.getTag();
		try {
			this.factory.tray.openHome(Integer.parseInt(key));
			AppPreferences.removeNotificationCache(this.factory.tray.getContext(), nt.getText() + TrayView.separator + key);
		} catch (NumberFormatException e) {
			// A null or non-numeric tag ends here, so nothing opens and the cache entry stays.
			e.printStackTrace();
		}
	}
}
