/*
 * Shows either running apps with their memory use (type 30001) or apps holding cache (type 30002),
 * with the type taken from the fragment arguments. For memory, ScanRunningAppsTask fills the
 * shared apps list in the background and hands it to the adapter. For cache, OptimizeManager
 * publishes apps through AppPublishCallback, and handleMessage collects them, adds up totalSize
 * and shows the list on message 10005. The optimize button either kills the selected apps through
 * KillAppsTask or clears every listed app's cache through ClearCacheCallback, and both paths end
 * in updateMemoryDisplay. The package-visible fields are read and written by those helper classes,
 * which check canceled first.
 */
package com.nq.optimize;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;
import com.nq.sdk.OptimizeManager;
import com.nq.sdk.common.bean.Application;
import com.nq.utils.LaunchSourceKeys;
import com.nq.utils.MemoryUtils;

import java.util.ArrayList;
import java.util.List;

public class OptimizationFragment extends Fragment implements Handler.Callback, View.OnClickListener, SelectionCallback {

	// 30001: running apps (memory), 30002: app caches
	int optimizationType = 30001;
	private ListView appListView = null;
	AppListAdapter adapter = null;
	List<Application> apps = null;
	/**
	 * Made in onCreate with this fragment as callback, so messages from the helpers reach
	 * handleMessage on the thread that created it.
	 */
	Handler handler = null;
	private View rootView = null;
	/**
	 * Set on pause and destroy and cleared on attach, on a new view and on resume; background
	 * callbacks and tasks check it before touching the list.
	 */
	boolean canceled = false;
	ProgressBar progressBar = null;
	/**
	 * Sum of the listed apps' cache sizes in the cache type, lowered by each cleared amount.
	 */
	long totalSize = 0;
	ScanRunningAppsTask scanTask = null;
	/**
	 * The count currently running, kept so the next update can cancel it.
	 */
	private ValueAnimator countAnimator = null;
	/**
	 * Created once and reused when the view is made again; its alpha is set to 0 each time so the
	 * action bar starts transparent.
	 */
	ColorDrawable actionBarBackground = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.optimize_applisting_layout,
				container, false);
		canceled = false;
		if (actionBarBackground == null) {
			actionBarBackground = new ColorDrawable(getResources().getColor(
					R.color.actionbar_bg));
		}

		getActivity().getActionBar().setBackgroundDrawable(actionBarBackground);
		actionBarBackground.setAlpha(0);
		
		// 50dp is used only when the theme defines no action bar size.
		int marginTop =  MemoryUtils.dpToPx(50);
		LinearLayout relativeLayout = (LinearLayout) rootView.findViewById(R.id.optimizationmemorylayout);
		// Use the action bar height from the theme as top padding, if it is defined
		TypedValue tv = new TypedValue();
		if (getActivity().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			marginTop = TypedValue.complexToDimensionPixelSize(
					tv.data, getResources().getDisplayMetrics());
		}
		relativeLayout.setPadding(
				MemoryUtils.dpToPx(20), marginTop,
				MemoryUtils.dpToPx(20), MemoryUtils.dpToPx(20));

		appListView = (ListView) rootView
				.findViewById(R.id.optimize_app_list);

		// Starts with no list; rows arrive later through setApps.
		adapter = new AppListAdapter(getActivity(), null, optimizationType, this);
		appListView.setAdapter(adapter);
		Button optimizeButton = (Button) rootView
				.findViewById(R.id.optimize_app_kill);
		optimizeButton.setOnClickListener(this);
		TextView memoryType = (TextView) rootView.findViewById(R.id.memorytype);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.optimizationprogress);
		if (optimizationType == 30002) {
			memoryType.setText(getResources().getString(R.string.cache));
			optimizeButton.setText(getResources().getString(
					R.string.cleancachespace));
			// Results arrive through AppPublishCallback as handler messages 10001, then 10004 or
			// 10005. A view made again collects again, so earlier results are dropped first.
			apps = null;
			totalSize = 0;
			OptimizeManager.getAppsCacheSize(getActivity(),
					new AppPublishCallback(this));

		} else {
			memoryType.setText(getResources().getString(R.string.memory));
			// Shows a count of 0 until onSelectionChanged reformats it with the real number.
			optimizeButton.setText(String.format(
					getResources().getString(R.string.closeapps), 0));
			optimizeButton.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.ic_memory), null,
					null, null);
			// Kept so onDestroy can cancel a scan still running.
			scanTask = new ScanRunningAppsTask(this);
			scanTask.execute();

		}

		return rootView;
	}

	final void updateMemoryDisplay() {
		TextView memoryValue = (TextView) rootView
				.findViewById(R.id.memoryvalue);
		TextView memoryUnit = (TextView) rootView.findViewById(R.id.memoryunit);
		int currentValue = 0;
		Object valueString = null;
		String tempString[];

		// The tag holds the last number CountAnimatorListener wrote, so the count starts from what
		// is on screen, or from 0 on first use.
		if ((valueString = memoryValue.getTag()) != null) {
			currentValue = Integer.valueOf((Integer) valueString);
		}

		if (optimizationType == 30002) {
			tempString = MemoryUtils.formatSizeParts(totalSize);
		} else {
			tempString = MemoryUtils.formatSizeParts(getTotalMemory());
		}

		memoryUnit.setText(tempString[1]);
		// formatSizeParts gives the number in element 0 and the unit in element 1; the number must
		// parse as an integer.
		int iValue = Integer.parseInt(tempString[0]);

		// Example: showing 120 with a new total of 80 counts down from 120 to 80, with a duration
		// from calculateDelay(40).
		int delta = Math.abs(currentValue - iValue);

		// A count still running would keep writing the view, so it stops where it is.
		if (countAnimator != null) {
			countAnimator.cancel();
		}
		ValueAnimator valueAnimator = ValueAnimator.ofInt(currentValue, iValue);
		countAnimator = valueAnimator;
		valueAnimator.setDuration(MemoryUtils.calculateDelay(delta));
		valueAnimator
				.addUpdateListener(new CountAnimatorListener(this, memoryValue));

		valueAnimator.start();

	}

	@Override
	public void onSelectionChanged() {
		Button optimizeButton = (Button) rootView
				.findViewById(R.id.optimize_app_kill);
		Application[] selectedApps = getSelectedApps();

		// getSelectedApps returns null rather than an empty array, which counts as 0 here.
		int count = selectedApps == null ? 0 : selectedApps.length;

		optimizeButton.setText(String.format(
				getResources().getString(R.string.closeapps), count));
	}

	@Override
	public void onAttach(Activity activity) {
		canceled = false;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the 30001 default before onCreateView runs, so the views and the loading path
		// follow the passed type.
		optimizationType = getArguments().getInt("optimizationtype");
		handler = new Handler(this);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setTitle(
				getResources().getString(R.string.optimize));
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().getSupportFragmentManager().popBackStack();
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}

	final ArrayList<Application> getApps() {

		// Created on first use so callers such as message 10001 and AppPublishCallback.onComplete
		// get a list.
		if (apps == null) {
			apps = new ArrayList<Application>();
		}
		return (ArrayList<Application>) apps;
	}

	private void clearCache() {
		// Every app in the list is passed, so no selection applies in the cache type.
		OptimizeManager.clearPhoneCache(getActivity(), getApps(),
				new ClearCacheCallback(this));

	}

	private long getTotalMemory() {

		FragmentActivity context = getActivity();
		long totalMemory = 0;

		if (apps != null) {
			for (Application app : apps) {
				totalMemory = totalMemory + app.getMemory(context);
			}
		}

		return totalMemory;
	}

	@Override
	public void onPause() {
		// Background results arriving while paused are dropped by the helpers' canceled checks.
		canceled = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		canceled = false;
	}

	@Override
	public void onDestroy() {
		if (scanTask != null) {
			// Passing true lets the scan's thread be interrupted.
			scanTask.cancel(true);
		}
		canceled = true;
		super.onDestroy();
	}

	final void removeCurrentApp(Context context) {
		if (apps != null) {
			for (Application app : apps) {
				if (app.packageName.equals(context.getPackageName())) {
					apps.remove(app);
					// Stopping after the first match also ends the loop before the modified list
					// is iterated again.
					break;
				}
			}
		}

	}

	private Application[] getSelectedApps() {
		if (apps == null) {
			return null;
		}
		List selectedAppList = null;

		if (apps != null && !apps.isEmpty()) {
			for (Application app : apps) {
				// An app is selected when it is not protected; for example, three apps with one
				// protected give an array of two.
				if (!app.isProtectedNow) {
					if (selectedAppList == null) {
						selectedAppList = new ArrayList<Application>();
					}
					selectedAppList.add(app);
				}
			}

			if (selectedAppList != null && !selectedAppList.isEmpty()) {

				return (Application[]) selectedAppList
						.toArray(new Application[0]);
			}
		}

		return null;
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Once the fragment is detached, messages are left unhandled instead of touching views.
		if (getActivity() == null) {
			return false;
		}

		switch (msg.what) {
		case 10001: {
			// an application with cache was published
			Application app = (Application) msg.obj;
			// The host's own package is not listed or counted.
			if (app != null && !app.packageName.equals(getActivity().getPackageName())) {
				// Only the list grows here; the adapter is given it on 10005.
				getApps().add(app);
				totalSize = totalSize + app.getCacheSize();
			}

		}
			break;
		case 10002: {
			// cache cleaning finished

			if (apps != null) {
				apps.clear();
			}
			adapter.notifyDataSetChanged();
			updateMemoryDisplay();
			// After clearing, the screen switches to the empty state through 10004.
			Message obt = new Message();
			obt.what = 10004;
			handler.sendMessage(obt);

		}

			break;
		case 10004: {
			// finished with no apps found

			TextView noAppsFound = (TextView) rootView
					.findViewById(R.id.noappsfound);
			noAppsFound.setVisibility(View.VISIBLE);
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}

		}

			break;
		case 10005: {
			// finished with apps found
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			// Sorted in the cache order (30002) before the adapter gets it.
			MemoryUtils.sortApplications(getApps(), getActivity(), 30002);
			if (adapter != null) {
				adapter.setApps(getApps(), true);
			}
			updateMemoryDisplay();
		}
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.optimize_app_kill:
			if (optimizationType == 30002) {
				FlurryAgent.logEvent(LaunchSourceKeys.optimizeClearCache);
				clearCache();
				// The time is stored when the clearing starts, before ClearCacheCallback reports
				// it done.
				AppPreferences.setCacheOptimizedAt(getActivity(),
						MemoryUtils.formatDate(getActivity(),
								System.currentTimeMillis()));
			} else if (optimizationType == 30001) {
				Application[] selectedApps = getSelectedApps();
				// With nothing selected, only a toast is shown and no task starts.
				if (selectedApps == null || selectedApps.length == 0) {
					Toast.makeText(getActivity(),
							R.string.optimize_no_appsselected, Toast.LENGTH_SHORT)
							.show();

					return;
				}
				FlurryAgent.logEvent(LaunchSourceKeys.optimizeClearMemory);
				new KillAppsTask(this, selectedApps).execute();
				AppPreferences.setMemoryOptimizedAt(getActivity(),
						MemoryUtils.formatDate(getActivity(),
								System.currentTimeMillis()));
			}
			break;
		}

	}

}
