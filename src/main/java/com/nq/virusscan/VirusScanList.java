/*
 * Lists apps recorded as malware in AppPreferences and shows details for each. onCreate turns
 * every stored "package;detail" entry into a ThreatItem, drops one entry whose label is
 * unresolved, and binds the list to VirusListAdapter with swipe-to-dismiss. It also registers a
 * package broadcast receiver, which onDestroy unregisters. showVirusDialog builds an alert for one
 * list index and stores that index in selectedIndex.
 */
package com.nq.virusscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;
import com.nq.utils.SwipeDismissListener;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class VirusScanList extends Activity {

	private ImageButton backButton = null;
	private ImageView securityIcon = null;
	/**
	 * onCreate gives the adapter this same list instance, so changing this list changes what the
	 * adapter reports. Its copy-on-write iterators never throw ConcurrentModificationException.
	 */
	CopyOnWriteArrayList threats = null;
	VirusListAdapter adapter = null;
	Drawable appIcon = null;
	int selectedIndex;

	ListView listView;
	ScanSnapshot scanState = new ScanSnapshot();
	private BroadcastReceiver packageReceiver = new PackageRemovedReceiver(
			this);

	/**
	 * Listens for package removal and replacement broadcasts. The "package" data scheme is needed
	 * because these broadcasts carry the package as a package: URI, and a filter without a scheme
	 * would not match them.
	 */
	private void registerUninstallReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter.addDataScheme("package");
		registerReceiver(packageReceiver, intentFilter);
	}

	final void showVirusDialog(int index) {

		// index must be a valid position in threats. An out-of-range value throws
		// IndexOutOfBoundsException before any dialog is built.
		ThreatItem item = (ThreatItem) threats.get(index);
		try {
			System.out.println(getApplicationContext());
			appIcon = getPackageManager().getApplicationIcon(item.getPackageName());
			System.out.println("Value of app icon" + appIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}

		selectedIndex = index;

		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setTitle("Malicious Application");
		try {

			// show comes before setContentView so the custom layout replaces the content
			// AlertDialog installs when first shown. A BadTokenException is ignored, and the code
			// below still runs.
			ad.show();

		}

		catch (WindowManager.BadTokenException e) {
		}
		ad.setContentView(R.layout.virusdialog);

		// For example, version "1.2" with detail "Trojan" gives "Version 1.2 (", then a line
		// "Trojan", then a line holding the description. A null detail leaves out the middle line.
		String version = "Version " + (item.getVersion());
		String lastModifed = " (" + (item.getDetail() != null ? ("\n" + item.getDetail()) : "")
				+ "\n" + (item.getDescription());

		ImageView iconView = (ImageView) ad.findViewById(R.id.virusicondialog);

		try {
			iconView.setBackground(getPackageManager().getApplicationIcon(
					item.getPackageName()));
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		TextView appNameView = (TextView) ad.findViewById(R.id.appnameb);
		TextView appTitleView = (TextView) ad.findViewById(R.id.appnamed);
		TextView virusDescription = (TextView) ad
				.findViewById(R.id.virusdescription);
		Button deleteButton = (Button) ad.findViewById(R.id.deleteButton);
		Button closeButton = (Button) ad.findViewById(R.id.closebutton);

		try {
			// Permissions are read with GET_PERMISSIONS. The list stays without an adapter when
			// the app requests none or is no longer installed.
			PackageInfo packInfo = this.getPackageManager().getPackageInfo(
					item.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] permised = packInfo.requestedPermissions;
			if (permised != null) {
				ListView permissionList = (ListView) ad
						.findViewById(R.id.permissionlist);
				PermissionListAdapter adapter = new PermissionListAdapter(
						getApplicationContext(), permised);
				permissionList.setAdapter(adapter);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		appNameView.setText(item.getName());
		appTitleView.setText(item.getName());
		virusDescription.setText(item.getLabel());

		closeButton.setOnClickListener(new DialogCancelListener(this, ad));

		deleteButton.setOnClickListener(new UninstallClickListener(this, item,
				ad));
		ad.setMessage(version + lastModifed);
		ad.setCancelable(true);
		try {
			ad.setIcon((getPackageManager().getApplicationIcon(item.getPackageName())));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ad.setButton(AlertDialog.BUTTON_NEUTRAL, "Close",
				new DialogCloseListener(this));
	}

	/**
	 * Every stored entry must contain at least one ";". Field 0 becomes the package name, and
	 * field 1 becomes both detail and label. For example, "com.example.app;Trojan" gives package
	 * com.example.app and label Trojan.
	 */
	private CopyOnWriteArrayList loadThreatList() {

		CopyOnWriteArrayList threatList = new CopyOnWriteArrayList<>();
		Set<String> threats = AppPreferences.getVirusAppList(VirusScanList.this);
		Iterator<String> itr = threats.iterator();
		while (itr.hasNext()) {
			String nextItem = itr.next();
			String[] itemValues = nextItem.split(";");

			ApplicationInfo appInfo;
			String appName = "(unknown)";
			PackageManager pm = getApplicationContext().getPackageManager();
			try {
				// An uninstalled package gives null appInfo and the name "(unknown)", which
				// onCreate later uses to drop an entry.
				appInfo = pm.getApplicationInfo(itemValues[0], 0);
			} catch (PackageManager.NameNotFoundException e) {
				appInfo = null;
			}
			appName = (String) (appInfo != null ? pm
					.getApplicationLabel(appInfo) : "(unknown)");

			ThreatItem item = new ThreatItem();
			item.setName(appName);
			item.setPackageName(itemValues[0]);
			item.setDetail(itemValues[1]);
			item.setLabel(itemValues[1]);
			PackageInfo pInfo;
			try {
				pInfo = getPackageManager().getPackageInfo(item.getPackageName(), 0);
				// If the package info lookup fails, the version stays unset and the item is still
				// added.
				item.setVersion(pInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			threatList.add(item);
		}
		return threatList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features are requested before super.onCreate and setContentView, because
		// requestWindowFeature must come before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_scanapplist);
		backButton = (ImageButton) findViewById(R.id.backImageButton);
		threats = loadThreatList();

		int size = threats.size();

		Log.i("total_includesysApp", size + "");

		// drop the first entry whose label could not be resolved
		AppItem appItem = null;
		// The break also stops the loop from reading the indexes shifted by the removal. Any
		// further "(unknown)" items stay in the list.
		for (int j = 0; j < threats.size(); j++) {
			appItem = (AppItem) threats.get(j);
			if (appItem.getName().equalsIgnoreCase("(unknown)")) {
				threats.remove(appItem);
				break;
			}
		}

		registerUninstallReceiver();
		adapter = new VirusListAdapter(getApplicationContext(), threats);
		listView = (ListView) findViewById(R.id.newCategoryListView);
		listView.setAdapter(adapter);
		SwipeDismissListener swipeDismissListener = new SwipeDismissListener(
				listView, new VirusListItemListener(this));
		listView.setOnTouchListener(swipeDismissListener);
		listView.setOnScrollListener(swipeDismissListener.makeScrollListener());
		backButton.setOnClickListener(new CloseClickListener(this));
		securityIcon = (ImageView) findViewById(R.id.securityIcon);
		securityIcon.setImageResource(R.drawable.anti_virus);

	}

	@Override
	protected void onDestroy() {
		// packageReceiver is assigned when the activity is constructed, so it is non-null here,
		// and the receiver registered in onCreate is released.
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}
		super.onDestroy();
	}

}
