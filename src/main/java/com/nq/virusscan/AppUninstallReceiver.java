/*
 * Drops an uninstalled package's entries from the stored virus app list. Entries containing the
 * package name plus ";" are removed from a copy of the stored set, and the copy is saved back
 * through AppPreferences.
 */
package com.nq.virusscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nq.preferences.AppPreferences;

import java.util.HashSet;
import java.util.Set;

public class AppUninstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Work on a copy; the set returned by getStringSet must not be modified
		Set<String> virusSet = new HashSet<String>(AppPreferences.getVirusAppList(context));
		try {
			String packageName = intent.getData().getSchemeSpecificPart();
			if (virusSet != null && virusSet.size() > 0) {
				for (String s : (Set<String>) AppPreferences.getVirusAppList(context)) {
					// Matches stored entries of the form "com.example.app;detail" for the package
					// com.example.app.
					if (s.contains(packageName + ";")) {
						virusSet.remove(s);
					}
					AppPreferences.setVirusAppList(context, virusSet);
				}
			}
		} catch (Exception e) {
		}
	}
}
