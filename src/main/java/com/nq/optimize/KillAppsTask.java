/*
 * Kills the given apps through OptimizeManager in the background, then on the main thread drops
 * them from the fragment's list, refreshes the adapter and re-animates the memory total.
 */
package com.nq.optimize;

import android.os.AsyncTask;

import com.nq.sdk.OptimizeManager;
import com.nq.sdk.common.bean.Application;

class KillAppsTask extends AsyncTask {

	private Application[] apps = null;
	final OptimizationFragment fragment;
	
	public KillAppsTask(OptimizationFragment fragment, Application[] apps) {
		this.fragment=fragment;
		this.apps = apps;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Object doInBackground(Object... params) {

		if (apps != null) {
			OptimizeManager.killApps(fragment.getActivity(), apps);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Skipped once the fragment has paused or been destroyed, so a closed screen is not
		// updated.
		if (!fragment.canceled && fragment.adapter != null && apps != null) {
			for (Application app : apps) {
				if (fragment.apps != null) {
					fragment.apps.remove(app);
				}

			}
			fragment.adapter.notifyDataSetChanged();
			fragment.updateMemoryDisplay();
		}
	}
}
