/*
 * Builds and shows a floating system-level alert listing running apps that MemoryUtils reports as
 * suspicious, with each row showing the app's icon and label. show records the time and bumps a
 * stored protected-call counter. It then adds the popup to the window manager only when at least
 * one such package exists. The cancel button and an outside touch both remove the popup through
 * listeners that read windowManager and popupView, so show must run before either can fire.
 */
package com.nq.virusscan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;
import com.nq.utils.MemoryUtils;

import java.util.ArrayList;

public class ScanPopupView extends LinearLayout {
	WindowManager windowManager = null;
	Context context = null;
	View popupView = null;
	OnTouchListener touchListener = new PopupTouchListener(this);

	public ScanPopupView(Context context) {
		super(context);
		this.context = context;
	}

	public void show() {
		windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The timestamp and counter are updated on every call, even when the list turns out empty
		// and nothing is shown.
		AppPreferences.setLastCallProtectionAt(context,
				System.currentTimeMillis());

		int protectionCallCount = AppPreferences
				.getProtectedCallCount(context);
		protectionCallCount++;
		AppPreferences.setProtectedCallCount(context, protectionCallCount);
		// FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE to the touch listener.
		// FLAG_NOT_TOUCH_MODAL lets touches outside the popup reach windows behind it.
		// FLAG_NOT_FOCUSABLE keeps key input going to the app underneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		popupView = inflater.inflate(R.layout.callprorectionalert, this, false);
		Button cancelButton = (Button) popupView.findViewById(R.id.leftbutton);
		cancelButton.setOnClickListener(new PopupClickListener(this));
		popupView.setOnTouchListener(touchListener);

		LinearLayout runningLayout = (LinearLayout) popupView
				.findViewById(R.id.recordingappslayout);
		ArrayList<String> packageNames = MemoryUtils
				.getSuspiciousProcessNames(context);

		if (packageNames != null && !packageNames.isEmpty()) {
			windowManager.addView(popupView, params);
			try {
				PackageManager packageManager = context.getApplicationContext()
						.getPackageManager();
				for (int j = 0; j < packageNames.size(); j++) {
					String packageName = packageNames.get(j);
					ApplicationInfo appInfo;
					String appName = "(unknown)";
					// A package that cannot be found throws inside this inner try. Its row is
					// skipped and the loop moves on to the next name.
					try {
						appInfo = packageManager.getApplicationInfo(
								packageName, 0);
						appName = (String) (appInfo != null ? packageManager
								.getApplicationLabel(appInfo) : "(unknown)");
						LinearLayout layout = (LinearLayout) inflater.inflate(
								R.layout.tray_runningapp_layout, this, false);
						ImageView appIcon = (ImageView) layout
								.findViewById(R.id.runningappicon);
						TextView appNameView = (TextView) layout
								.findViewById(R.id.runningapptitle);
						appIcon.setImageDrawable(context.getPackageManager()
								.getApplicationIcon(packageName));
						appNameView.setText(appName);
						runningLayout.addView(layout);
						layout.setOnClickListener(new RunningAppClickListener(this, packageName));

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}
}
