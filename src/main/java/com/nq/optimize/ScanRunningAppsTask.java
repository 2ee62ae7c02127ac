/*
 * Loads the running apps in the background, removes the host's own package and sorts them in the
 * memory order (30001). Then, on the main thread, it hands the list to the adapter, hides the
 * progress bar, shows the empty state through message 10004 when nothing was found and animates
 * the total.
 */
package com.nq.optimize;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import com.nq.sdk.OptimizeManager;
import com.nq.utils.MemoryUtils;

import java.util.ArrayList;

class ScanRunningAppsTask extends AsyncTask {

	final OptimizationFragment fragment;
	// The screen may be left while the scan runs, so the scan keeps the application's context.
	private final Context context;
	
	ScanRunningAppsTask(OptimizationFragment fragment){
		this.fragment=fragment;
		this.context = fragment.getActivity().getApplicationContext();
	}
	
	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Object doInBackground(Object... params) {
		fragment.apps = OptimizeManager
				.getRunningAppList(context);
		fragment.removeCurrentApp(context);
		MemoryUtils.sortApplications(fragment.apps, context, 30001);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The list is handed over only while the screen is active; the progress bar and total
		// below are updated regardless.
		if (!fragment.canceled && fragment.adapter != null) {
			if (fragment.apps == null) {
				fragment.apps = new ArrayList();
			}
			if (fragment.adapter != null) {
				fragment.adapter.setApps(fragment.apps, true);
			}
		}

		fragment.progressBar.setVisibility(View.GONE);

		if (fragment.getApps().isEmpty()) {

			Message msg = new Message();
			msg.what = 10004;
			fragment.handler.sendMessage(msg);

		}

		fragment.updateMemoryDisplay();

	}

}
