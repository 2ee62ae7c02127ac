/*
 * Runs a scan dashboard as a support-library fragment. It fills status rows from stored
 * preferences, starts or cancels a scan through a bound scan service, and shows ads around the
 * scan button. Scan callbacks do not touch views themselves: each one posts a numbered Message to
 * the fragment's Handler, and handleMessage applies the change on that handler's thread. The scan
 * button's tag string ("Scan now" or "Cancel scan") holds the start/cancel state that onClick and
 * toggleScan read. onCreate must run before onCreateView, because the handler, resources and
 * packageManager it sets are used while the views are bound.
 */
package com.nq.virusscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nq.customviews.NQTextView;
import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;
import com.nq.sdk.ScanManager;
import com.nq.sdk.scan.bean.ScanMode;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.bean.ScanResultStatus;
import com.nq.sdk.scan.bean.VirusItem;
import com.nq.utils.ClickableSlidingDrawer;
import com.nq.utils.LaunchSourceKeys;
import com.nq.utils.MemoryUtils;
import com.nq.utils.MobileGuardianApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fragment is itself the scan callback. The same instance is handed to the scanner in
 * addCallbackAndScan and removed in onDestroy, and it also listens to the scan button and both
 * protection toggles.
 */
public class NqmsSlidingDashboardOpt extends Fragment implements
		Handler.Callback, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, ScanCallback {

	private Button scanButton = null;
	private TextView scanHeadingView = null;
	private ToggleButton callProtectionToggle = null;
	private ToggleButton safeBrowsingToggle = null;
	/**
	 * Set true in onScanBegin and false in onScanEnd. While it is true, startScan only shows a
	 * toast and does not start a second scan.
	 */
	private boolean scanRunning = false;
	/**
	 * Created in onCreate with this fragment as its callback. The scan callbacks use it without a
	 * null check, so they rely on onCreate having run.
	 */
	Handler handler = null;
	/**
	 * Passed to addCallbackAndScan. onLocalScanBegin posts its message only for the quick, full or
	 * custom mode.
	 */
	ScanMode scanMode = ScanMode.SCAN_FULL;
	private String scanLabel = null;
	/**
	 * handleMessage drops every message while this is true.
	 */
	private boolean messagesDisabled = false;
	private TextView progressView = null;
	private TextView scanStatusView = null;
	private ImageView scanImageView = null;
	/**
	 * Replaced by a new empty HashMap each time a scan is started, from toggleScan or from the
	 * auto-start in bindStatusViews.
	 */
	public Map scanResults = null;
	private final String scanTag = "MGSCAN";
	private final int maxDisplayItems = 200;
	private StringBuffer logBuffer = null;

	private int scanProgress = 0;
	private String lastScanPackage = null;
	private ArrayList appList = null;
	private View rootView = null;
	private RelativeLayout scanDetailsLayout = null;
	private LinearLayout scanRootLayout = null;
	private ClickableSlidingDrawer scanDrawer = null;
	private StringBuffer resultBuffer = null;
	private TextView virusCountView = null;
	private TextView scannedItemCountView = null;
	private TextView virusDbUpdateView = null;
	private TextView lastScanTimeView = null;
	final String logTag = "ScanDashboard";
	RelativeLayout scanContainer = null;
	private TextView scannedItemsSubheadingView = null;
	private TextView maliciousSubheadingView = null;
	private LinearLayout maliciousAppListLayout = null;
	private TextView scanImageNameView = null;
	private Animation scannedInAnimation = null;
	/**
	 * Together with an empty pendingScanItems queue, this decides whether a reported item is shown
	 * at once or queued.
	 */
	boolean showFirstItemDirectly = true;
	/**
	 * Created lazily by the first item message in handleMessage. It holds AppEntry objects for
	 * items that were not shown directly.
	 */
	CopyOnWriteArrayList pendingScanItems = null;
	private LinearLayout scanIconDetailsLayout = null;

	private ImageView scanStatusOneIcon = null;
	private View scanStatusOneRow = null;

	private ImageView virusDbIcon = null;
	private TextView virusDbHeading = null;

	private View scannedItemsRow = null;
	private TextView scannedItemsHeading = null;

	private View maliciousStatusRow = null;
	private TextView maliciousHeading = null;

	private View scanDetailsStatusRow = null;

	/**
	 * Looked up in onCreateView before bindStatusViews runs, because refreshScanStatus and
	 * bindAppIcons use it during binding.
	 */
	private View appIconsRow = null;
	/**
	 * Set true by the cancel branch of toggleScan and reset to false by onScanBegin.
	 */
	private boolean scanCancelled;
	private Resources resources;
	/**
	 * Set by onClick only when the button tag says "Cancel scan" at the moment of the click.
	 */
	private boolean cancelRequested = false;
	Activity activity;
	/**
	 * Set in onCreate. showMaliciousApps reads it without fetching it again.
	 */
	private PackageManager packageManager = null;
	private Random random = null;
	/**
	 * Recounted on every startScan. The progress message shows this count next to the scanning
	 * text, not the percent.
	 */
	private int installedAppCount;
	/**
	 * Read from the "canStartScan" argument. bindStatusViews clears it before starting the scan,
	 * so a view that is built again does not start another scan.
	 */
	private boolean startScanOnOpen = false;
	/**
	 * When null, startScan starts and binds the scan service instead of scanning directly.
	 * onDestroy only unbinds when it is non-null.
	 */
	ScanBinder cloudScanner = null;
	private AdView adView = null;
	/**
	 * showAdBanner compares its argument with this code. Any other value selects the second ad
	 * size.
	 */
	private int bannerAdSizeCode = 10001;
	private int fullAdSizeCode = 10002;
	/**
	 * One drawable per fragment instance, reused when the view is created again. Its alpha is set
	 * to 0 on every onCreateView.
	 */
	private ColorDrawable actionBarBackground = null;

	/**
	 * Built with this fragment and passed to both bindService and unbindService, so the two calls
	 * use the same connection object.
	 */
	private ServiceConnection scanServiceConnection = new ScanServiceConnection(
			this);

	public NqmsSlidingDashboardOpt() {
	}

	/**
	 * Detaches the ad from the button layout if that layout is still found, then destroys it and
	 * nulls the field, so onPause and onResume skip it afterwards.
	 */
	private void destroyAdView() {
		if (adView != null) {
			LinearLayout layout = (LinearLayout) rootView
					.findViewById(R.id.scanbuttonlayout);
			if (layout != null) {
				layout.removeView(adView);
			}
			adView.destroy();
			adView = null;
		}
	}

	/**
	 * Every status row reuses the same child ids (textview_left, textViewHeading,
	 * textViewSubheading). Each lookup is therefore made on its row view. rootView.findViewById
	 * would return the first match in the whole tree for every row.
	 */
	private void bindStatusViews() {
		scanStatusOneRow = rootView
				.findViewById(R.id.scanstatusrow_one);
		scanStatusOneIcon = (ImageView) scanStatusOneRow
				.findViewById(R.id.textview_left);
		lastScanTimeView = (TextView) scanStatusOneRow
				.findViewById(R.id.textViewSubheading);
		scanHeadingView = (TextView) scanStatusOneRow
				.findViewById(R.id.textViewHeading);
		View virusDbRow = rootView
				.findViewById(R.id.scanstatusrow_twoVirusdbUpdate);
		virusDbIcon = (ImageView) virusDbRow
				.findViewById(R.id.textview_left);
		virusDbUpdateView = (TextView) virusDbRow
				.findViewById(R.id.textViewSubheading);
		virusDbHeading = (TextView) virusDbRow
				.findViewById(R.id.textViewHeading);
		scannedItemsRow = rootView
				.findViewById(R.id.scanstatusrow_three_scaneditemstatus);
		scannedItemCountView = (TextView) scannedItemsRow
				.findViewById(R.id.textview_left);
		scannedItemsSubheadingView = (TextView) scannedItemsRow
				.findViewById(R.id.textViewSubheading);
		scannedItemsHeading = (TextView) scannedItemsRow
				.findViewById(R.id.textViewHeading);
		maliciousStatusRow = rootView
				.findViewById(R.id.scanstatusrow_fiveMaliciousstatus);
		virusCountView = (TextView) maliciousStatusRow
				.findViewById(R.id.textview_left);
		maliciousSubheadingView = (TextView) maliciousStatusRow
				.findViewById(R.id.textViewSubheading);
		maliciousHeading = (TextView) maliciousStatusRow
				.findViewById(R.id.textViewHeading);
		scanDetailsStatusRow = rootView
				.findViewById(R.id.scanstatus_details_status);
		progressView = (TextView) scanDetailsStatusRow
				.findViewById(R.id.textview_left);
		scanStatusView = (TextView) scanDetailsStatusRow
				.findViewById(R.id.textViewHeading);
		scanImageView = (ImageView) rootView
				.findViewById(R.id.scanimage);
		scanImageNameView = (TextView) rootView.findViewById(R.id.scanimage_name);
		// Needs an attached activity; bindStatusViews only runs from onCreateView.
		scanImageNameView.setTextColor(getActivity().getResources().
				  getColor(R.color.greyishwhite));
		
		  
		scannedInAnimation = AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(),
				R.anim.scanned_in);

		// scanAnimationListener is a field initializer, and field initializers run before any
		// method of the instance, so it is already set here.
		scannedInAnimation.setAnimationListener(scanAnimationListener);
		scanDrawer = (ClickableSlidingDrawer) rootView
				.findViewById(R.id.clickableSlidingDrawerscan);
		LinearLayout layout = (LinearLayout) rootView
				.findViewById(R.id.scanbuttonlayout);

		// The flag picks which of two buttons is the scan button and which container shows. Both
		// branches register this fragment as the click listener, and onClick acts only when the
		// clicked view is the chosen button.
		if (MobileGuardianApp.isMobileGuardian) {
			scanDrawer.setVisibility(View.VISIBLE);
			scanButton = (Button) rootView
					.findViewById(R.id.scannow);

			layout.setVisibility(View.GONE);
			scanButton.setOnClickListener(this);
		} else {
			scanDrawer.setVisibility(View.GONE);
			scanButton = (Button) rootView
					.findViewById(R.id.scannow_oma);
			layout.setVisibility(View.VISIBLE);
			scanButton.setOnClickListener(this);

		}

		scanDetailsLayout = (RelativeLayout) rootView
				.findViewById(R.id.scandetailsbackground);
		scanRootLayout = (LinearLayout) rootView
				.findViewById(R.id.scanroot);
		scanIconDetailsLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayoutscanicondetails);
		callProtectionToggle = (ToggleButton) rootView
				.findViewById(R.id.callprotection_togle);
		safeBrowsingToggle = (ToggleButton) rootView
				.findViewById(R.id.safe_browsing_togle);
		callProtectionToggle.setOnCheckedChangeListener(this);
		safeBrowsingToggle.setOnCheckedChangeListener(this);
		// Sets the button tag to "Scan now" before the auto-start below, which changes it to
		// "Cancel scan" through startScan.
		refreshScanStatus();

		// Follows the same steps as the start branch of toggleScan, triggered once by the fragment
		// argument instead of a click.
		if (startScanOnOpen) {
			startScanOnOpen = false;
			sendScanStartMessage();
			scanButton.setText(resources.getString(
					R.string.scancancel));
			scanResults = new HashMap();
			startScan();
			scanDetailsLayout.setVisibility(View.VISIBLE);
			scanRootLayout.setVisibility(View.GONE);

			if (!scanDrawer.isOpened()) {
				scanDrawer.animateOpen();
			}
		}

	}

	/**
	 * Shows icon and label of every app in the stored scan list and refreshes
	 * the malicious app list, whose layout gets a click listener.
	 */
	private void bindAppIcons() {
		// imageSize is the square side of each icon. horizontalSpace becomes the right padding
		// between app entries.
		int imageSize = (int) resources
				.getDimension(R.dimen.cardiconheight);
		int horizontalSpace = (int) resources
				.getDimension(R.dimen.cardiconwight);

		LinearLayout dataHolder = (LinearLayout) appIconsRow
				.findViewById(R.id.linearLayoutscanicon1);
		// Clearing first keeps repeated calls, from refreshScanStatus and again from onResume,
		// from adding the same icons twice.
		dataHolder.removeAllViews();
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				imageSize, imageSize);

		imageLayoutParams.gravity = Gravity.CENTER;
		try {
			// Runs first, and it also overwrites virusCountView with the size of the stored virus
			// set, or "0".
			showMaliciousApps();

			// Stored entries are package names. A package that can no longer be resolved is
			// skipped.
			HashSet apps = (HashSet) AppPreferences.getScanAppList(activity);

			// A null set leaves the row empty but still reaches the click listener below.
			if (apps != null) {
				Iterator iterator = apps.iterator();

				while (iterator.hasNext()) {
					String currentApp = (String) iterator.next();
					Drawable appIcon;
					ApplicationInfo applicationInfo;
					try {
						appIcon = getActivity().getPackageManager()
								.getApplicationIcon(currentApp);
						packageManager = getActivity().getPackageManager();
						applicationInfo = packageManager
								.getApplicationInfo(currentApp, 0);
					} catch (PackageManager.NameNotFoundException e) {
						continue;
					}
					// The label falls back to "???" when no ApplicationInfo is returned.
					final String packageLabel = String.valueOf((applicationInfo != null) ? packageManager
							.getApplicationLabel(applicationInfo) : "???");

					// Each app becomes a vertical holder (icon above label) wrapped in a
					// horizontal holder that is added to the row.
					ImageView appImageView = new ImageView(getActivity());
					LinearLayout appHolder = new LinearLayout(getActivity());
					LinearLayout appIconHolder = new LinearLayout(getActivity());
					appIconHolder.setOrientation(LinearLayout.HORIZONTAL);
					appHolder.setOrientation(LinearLayout.VERTICAL);
					
					
					NQTextView nameTextView = new NQTextView(getActivity());
					nameTextView.setTextSize(12.0f);

					
					
					nameTextView.setTextColor(getResources().
							getColor(R.color.greyishwhite));
					nameTextView.setGravity(Gravity.CENTER);


					appImageView.setScaleType(ScaleType.CENTER);
					appImageView.setLayoutParams(imageLayoutParams);
					nameTextView.setText(packageLabel);
					appImageView.setBackground(appIcon);

					appHolder.addView(appImageView);
					appHolder.addView(nameTextView);
					appHolder.setPadding(0, 0, horizontalSpace, 0);
					appIconHolder.addView(appHolder);
					dataHolder.addView(appIconHolder);

				}
			}
		} catch (Exception e) {
			// Any other exception ends the loop. Icons already added stay, and the click listener
			// below is still attached because it sits outside the try.
			e.printStackTrace();
		}

		// maliciousAppListLayout was resolved by the showMaliciousApps call above, so it is
		// non-null here unless that lookup failed.
		maliciousAppListLayout.setOnClickListener(new ScanListOpenListener(
				this));
	}

	/**
	 * Posts a message with no payload. The null check covers calls made before onCreate has
	 * created the handler.
	 */
	private void sendScanStartMessage() {

		if (handler != null) {
			handler.sendEmptyMessage(10003);
		}
	}

	/**
	 * Stores the installed app count, shows a banner and starts the scan,
	 * binding to the scan service if no scanner is connected yet.
	 */
	private void startScan() {

		/*
		 * If scan is already running, a binding will not be made
		 */
		installedAppCount = countInstalledApps();
		// The count is stored as a string before any scan is attempted, even if a scan is already
		// running.
		AppPreferences.setScannedAppCount(getActivity(), String.valueOf(installedAppCount));
		
		// The banner is replaced here even on the path that only shows the "Scan is running"
		// toast.
		showAdBanner(bannerAdSizeCode);

		if (scanRunning) {
			Toast.makeText(getActivity(), "Scan is running",
					Toast.LENGTH_SHORT).show();
		} else {
			// startService comes before bindService, so the service remains a started service and
			// does not stop when this fragment unbinds. BIND_AUTO_CREATE creates it if it is not
			// running.
			if (cloudScanner == null) {
				getActivity().startService(
						new Intent(getActivity(),
								NQScanService.class));
				getActivity().bindService(
						new Intent(getActivity(),
								NQScanService.class),
						scanServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				// Logs an analytics event only on the direct-scan path, not when binding first.
				FlurryAgent
						.logEvent(LaunchSourceKeys.mobileSecurityLaunchScan);
				// Registers the handler and this callback with the scanner and starts a scan in
				// the current scanMode.
				cloudScanner.addCallbackAndScan(handler, this, scanMode);
			}
			
			scanStatusView.setText(resources
					.getString(R.string.scaningstatusmessage_initialize));
			// From now on, a click on the button goes to the cancel branch of toggleScan.
			scanButton.setTag("Cancel scan");
			scanButton.setText(resources.getString(
					R.string.scancancel));
			// Queries the package manager a second time just for the log line.
			Log.i("all app", String.valueOf(countInstalledApps()));
		}
	}

	/**
	 * Returns 0 when the list is null.
	 */
	private int countInstalledApps() {
		List packages = getInstalledPackages(getActivity());
		if (packages != null) {
			return packages.size();
		}
		return 0;
	}

	/**
	 * Starts with an empty list, so a query that throws yields an empty list and
	 * countInstalledApps returns 0.
	 */
	private List getInstalledPackages(Context context) {
		List packages = new ArrayList();
		try {
			
			packages =  context.getPackageManager()
					.getInstalledPackages(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packages;
	}

	/**
	 * Swaps the preview icon and label, then replays scannedInAnimation on the details layout. The
	 * animation's listener was built with this fragment.
	 */
	void showScanItem(Drawable icon, String label) {
		scanImageView.setImageDrawable(icon);
		scanImageNameView.setText(label);
		scanIconDetailsLayout.startAnimation(scannedInAnimation);

	}

	Animation.AnimationListener scanAnimationListener = new DashboardAnimationListener(this);

	/**
	 * Null or empty package names are dropped. Message.obtain takes a message from the shared pool
	 * instead of allocating one.
	 */
	private void sendMessageWithPackage(String packageName,int messageId){
		if(!TextUtils.isEmpty(packageName)){
			
			Message message = Message.obtain();
			message.what = messageId;
			message.obj = packageName;
			handler.sendMessage(message);
		}
	}
	
	// Overridden
	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	// Overridden
	@Override
	public void onStop() {
		super.onStop();

	}

	public void refreshScanStatus() {

		// The check icon is set first and is replaced by the bug icon below only when the stored
		// virus set is non-empty.
		scanStatusOneIcon.setBackground(resources.getDrawable(
				R.drawable.ic_action_check));

		// A stored last-scan date of 0 hides both the last-scan row and the app icon row.
		if (AppPreferences.getLastScanDate(getActivity()) == 0) {

			scanStatusOneRow.setVisibility(View.GONE);
			appIconsRow.setVisibility(View.GONE);
		} else {
			scanStatusOneRow.setVisibility(View.VISIBLE);
			appIconsRow.setVisibility(View.VISIBLE);
			String lastScanTime = MemoryUtils.formatDate(getActivity(),
					AppPreferences.getLastScanDate(getActivity()));
			lastScanTimeView.setText(lastScanTime);
		}
		Set virusSet = AppPreferences.getVirusAppList(getActivity());
		if (virusSet != null && !virusSet.isEmpty()) {
			scanHeadingView.setText(resources.getString(
					R.string.Scan_Complete_Problemsfound));
			scanStatusOneIcon.setBackground(resources.getDrawable(
							R.drawable.ic_bug));
		} else {
			scanHeadingView.setText(resources.getString(
					R.string.ScancompliteNoroblemsfound));

		}
		virusDbIcon.setBackground(resources.getDrawable(
						R.drawable.db_updateicon));
		virusDbHeading.setText(resources.getString(R.string.VirusDataBase));

		scannedItemCountView.setTextColor(resources.getColor(
				R.color.orange));
		scannedItemsHeading.setText(resources.getString(R.string.NewAppsScanned));

		virusCountView.setTextColor(resources.getColor(R.color.orange));
		maliciousSubheadingView.setText(resources.getString(R.string.Slide_tolearnmore));
		maliciousHeading.setText(resources.getString(R.string.Malicious_App_Detected));
		progressView.setTextColor(resources.getColor(R.color.mgs_white));

		scanStatusView.setTextColor(resources.getColor(R.color.mgs_white));

		if (!scanDrawer.isOpened()) {
			scanDetailsLayout.setVisibility(View.GONE);
		}
		// Puts the button back in its start state, so any refresh, including the one after a
		// cancel or at scan end, makes the next click start a scan.
		scanButton.setTag("Scan now");
		scanButton.setText(resources.getString(R.string.scan_now));

		// setChecked notifies onCheckedChanged only when the state actually changes. When the
		// stored value differs from the toggle, the listener writes the same value back, and for
		// safe browsing it also updates ScanManager.
		if (AppPreferences.isSafeBrowsingEnabled(getActivity())) {
			safeBrowsingToggle.setChecked(true);
		} else {
			safeBrowsingToggle.setChecked(false);
		}
		if (AppPreferences.isCallProtectionEnabled(getActivity())) {
			callProtectionToggle.setChecked(true);
		} else {
			callProtectionToggle.setChecked(false);
		}
		
		

		virusDbUpdateView.setText(AppPreferences.getDatabaseUpdateStatus(
				getActivity()));

		virusCountView.setText(AppPreferences
				.getStringByKey(getActivity(), "4444"));

		scannedItemCountView.setText(AppPreferences.getValueByKey(getActivity(),
				"1234566"));

		scannedItemsSubheadingView.setText(AppPreferences.getValueByKey(getActivity(),
				"123"));

		// The malicious row is VISIBLE only when the count text is not "4444" and the
		// scanned-items subheading is not "1234566". INVISIBLE still keeps the row's space in the
		// layout.
		if (!virusCountView.getText().equals("4444")
				&& !scannedItemsSubheadingView.getText().equals("1234566")) {
			maliciousStatusRow.setVisibility(View.VISIBLE);
		} else {
			maliciousStatusRow.setVisibility(View.INVISIBLE);
		}

		// These checks read the count set just above. The bindAppIcons call at the end later
		// replaces the count with the virus set size.
		if (virusCountView.getText().equals("0")) {

			maliciousSubheadingView.setVisibility(View.GONE);
		} else {

			maliciousSubheadingView.setVisibility(View.VISIBLE);
		}

		if (scannedItemsSubheadingView.getText().equals("1234566")) {
			scannedItemsRow.setVisibility(View.INVISIBLE);
		} else {
			scannedItemsRow.setVisibility(View.VISIBLE);
		}

		// Runs last. Through showMaliciousApps it rewrites virusCountView, e.g. a stored set of 3
		// entries makes the count "3" whatever the key lookup returned.
		bindAppIcons();

	}

	/**
	 * Cancels the running scan or starts a new one, depending on the tag of
	 * the scan button.
	 */
	public void toggleScan() {

		// getTag is never null here, because refreshScanStatus during view binding always sets it
		// before a click can arrive.
		if (("Cancel scan").equals(scanButton.getTag()
				.toString())) {
			scanCancelled = true;
			scanButton.setText(resources.getString(
					R.string.scancancel));
			if (cloudScanner != null) {
				cloudScanner.cancelScan();
			}
			// refreshScanStatus resets the tag to "Scan now", so the next click starts a new scan.
			refreshScanStatus();
			scanDetailsLayout.setVisibility(View.GONE);
			scanRootLayout.setVisibility(View.VISIBLE);
			if (scanDrawer.isOpened()) {
				scanDrawer.animateClose();
			}

		} else {
			// The button text is set to cancel here and again inside startScan.
			sendScanStartMessage();
			scanButton.setText(resources.getString(
					R.string.scancancel));
			scanResults = new HashMap();
			startScan();
			scanDetailsLayout.setVisibility(View.VISIBLE);
			scanRootLayout.setVisibility(View.GONE);
			if (!scanDrawer.isOpened()) {
				scanDrawer.animateOpen();
			}
		}
	}

	// Overridden
	/**
	 * Inflates the fragment layout
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(
				R.layout.nqms_sliding_dashboard_opt, container, false);
		// A view made again (back from the back stack) has its own malicious app list.
		maliciousAppListLayout = null;
		if (actionBarBackground == null) {
			actionBarBackground = new ColorDrawable(getResources().getColor(
					R.color.actionbar_bg));
		}
		getActivity().getActionBar().setBackgroundDrawable(
				actionBarBackground);
		// Alpha 0 makes the action bar background fully transparent, after the drawable has been
		// installed.
		actionBarBackground.setAlpha(0);
		
		// Must be found before bindStatusViews, whose refreshScanStatus shows or hides this row.
		appIconsRow = rootView.findViewById(R.id.scanstatusrow_fourIcons);

		bindStatusViews();

		getActivity().getActionBar().setTitle(
				getResources().getString(R.string.mobilesecurity));
		return rootView;
	}

	public void showMaliciousApps() {

		int imageSize = (int) resources
				.getDimension(R.dimen.cardiconheight);

		LinearLayout rootLayout = null;

		// The first call after a new view finds the inner list inside maliciousapplistlayout.
		// Later calls only clear the cached list.
		if (maliciousAppListLayout != null) {

			maliciousAppListLayout.removeAllViews();
		} else {
			rootLayout = (LinearLayout) rootView
					.findViewById(R.id.maliciousapplistlayout);
			maliciousAppListLayout = (LinearLayout) rootLayout
					.findViewById(R.id.linearLayoutscanicon1);
		}

		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				imageSize, imageSize);

		imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		Set malwareSet = AppPreferences.getVirusAppList(getActivity());
		try {

			// The count is the raw set size, including entries skipped below. For example, 3
			// stored entries with one app uninstalled gives "3" but only two icons.
			if (malwareSet != null && !malwareSet.isEmpty()) {
				virusCountView
						.setText(String.valueOf(malwareSet.size()));
				Iterator iterator = malwareSet.iterator();

				String currentFile = "";
				int horizontalSpace = (int) resources
						.getDimension(R.dimen.cardiconwight);
				while (iterator.hasNext()) {
					System.out.println("Scaned virus update");
					// Each entry is split on ";" and the first part is used as the package name,
					// e.g. "a;b" is looked up as "a".
					currentFile = ((String) iterator.next()).split(";")[0];
					ImageView appImageView = new ImageView(getActivity());
					LinearLayout appHolder = new LinearLayout(getActivity());

					appHolder.setOrientation(LinearLayout.VERTICAL);

					NQTextView nameTextView = new NQTextView(getActivity());
					nameTextView.setTextSize(12.0f);
					appImageView.setLayoutParams(imageLayoutParams);

					Drawable appIcon;
					ApplicationInfo applicationInfo;
					try {
						appIcon = getActivity().getPackageManager()
								.getApplicationIcon(currentFile);

						// Uses the packageManager field from onCreate (or from the last
						// bindAppIcons run).
						applicationInfo = packageManager
								.getApplicationInfo(currentFile, 0);
					} catch (PackageManager.NameNotFoundException e) {
						// An app removed since the scan is skipped; the others are still shown.
						continue;
					}
					final String packageLabel = String.valueOf((applicationInfo != null) ? packageManager
							.getApplicationLabel(applicationInfo) : "???");
					nameTextView.setGravity(Gravity.CENTER);
					nameTextView.setTextColor(getResources().
							getColor(R.color.greyishwhite));

					appImageView.setScaleType(ScaleType.CENTER);					
					appImageView.setBackground(appIcon);
					nameTextView.setText(packageLabel);
					nameTextView.setTextSize(12.0f);
	
					appHolder.addView(appImageView);
					appHolder.addView(nameTextView);

					// The right padding spaces the entries out along the row.
					appHolder.setPadding(0, 0, horizontalSpace, 0);

					maliciousAppListLayout.addView(appHolder);

				}
			} else {
				virusCountView.setText("0");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	

	/**
	 * The int is boxed into an Integer, which case 10007 of handleMessage casts and unboxes.
	 */
	@Override
	public void onScanProgress(int percent) {

		Message message = Message.obtain();
		message.what = 10007;
		message.obj = percent;
		handler.sendMessage(message);

	}

	/**
	 * Refreshes the malicious app list when a started activity returns.
	 */
	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// Rebuilds the malicious list, which also rewrites the virus count, in case the returning
		// activity changed the stored virus set.
		showMaliciousApps();
	}

	// Overridden
	/**
	 * Initializes the variables
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler is bound to the looper of the thread running onCreate, the main thread, so
		// handleMessage updates views there.
		handler = new Handler(this);
		activity = getActivity();
		resources = activity.getResources();
		Bundle bundle = getArguments();

		// getArguments must not be null. A missing "canStartScan" key reads as false.
		startScanOnOpen = bundle.getBoolean("canStartScan");

		// The up arrow is enabled only when the flag is false. onOptionsItemSelected then pops the
		// back stack for it.
		if (!MobileGuardianApp.isMobileGuardian) {
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		packageManager = getActivity().getPackageManager();

		// Without this call, onOptionsItemSelected would not be called for this fragment's menu
		// items, including home.
		setHasOptionsMenu(true);

	}
	

	/**
	 * Goes back when the home button is pressed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;
		switch (menuItem.getItemId()) {

		case android.R.id.home:
			// Returning true marks the home press as handled. Other items go to the superclass.
			getActivity().getSupportFragmentManager().popBackStack();

			break;

		default:
			result = super.onOptionsItemSelected(menuItem);
			break;
		}
		return result;
	}

	// Overridden
	/**
	 * Removes itself from the scanner's callbacks and unbinds the scan
	 * service.
	 */
	@Override
	public void onDestroy() {
		// Removes this callback before unbinding so the scanner no longer reports to a destroyed
		// fragment. Both steps are skipped when cloudScanner is null.
		if (scanServiceConnection != null && cloudScanner != null) {
			cloudScanner.removeCallback(this);
			getActivity().unbindService(scanServiceConnection);
		}

		super.onDestroy();
	}

	public void showAdBanner(int sizeCode) {

		LinearLayout layout = (LinearLayout) rootView
				.findViewById(R.id.scanbuttonlayout);

		// An existing ad is detached, paused and destroyed before a new one is created, so at most
		// one AdView sits in the layout.
		if (adView != null) {
			layout.removeView(adView);
			adView.pause();
			adView.destroy();
			adView = null;
		}

		adView = new AdView(getActivity());
		// Index 0 puts the ad as the first child of the button layout, before the button.
		layout.addView(adView, 0);
		if (sizeCode == bannerAdSizeCode) {
			adView.setAdSize(AdSize.e);
		} else {
			adView.setAdSize(AdSize.g);

		}
		adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));


		// Loads with a default request and no extra targeting.
		adView.loadAd(new AdRequest.Builder().build());
	}

	// Overridden
	/**
	 * Removes the ad view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// rootView is still referenced after super.onDestroyView, so destroyAdView can still find
		// the layout to detach the ad.
		destroyAdView();
	}

	
	// Overridden

	
	/**
	 * Updates the views for the messages sent by the scan callbacks.
	 * 
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message message) {
		
		// Messages that arrive while the fragment is detached (getActivity is null) are ignored.
		// The method always returns false.
		if (messagesDisabled == false && getActivity() != null) {
			
			
			switch (message.what) {
			case 10002: {
				
				
				// A payload that is not a String is ignored. sendMessageWithPackage only posts
				// non-empty strings.
				if(message.obj instanceof String){
					
				
				try {
				Drawable appIcon = getActivity().getPackageManager()
						.getApplicationIcon(message.obj.toString());
				ApplicationInfo applicationInfo = getActivity().getPackageManager().
						                          getApplicationInfo(message.obj.toString(),0);
				packageManager = getActivity().getPackageManager(); 
				final String packageLabel = String.valueOf((applicationInfo != null) ? 
						                              packageManager.getApplicationLabel(applicationInfo)
						                              : "???");
				Log.d("onLocalScanItem","scan item " +packageLabel);
				
				if(pendingScanItems == null){
					pendingScanItems = new CopyOnWriteArrayList();
					
				}
				
				// An item is shown at once only when the queue is empty and showFirstItemDirectly
				// is true. Otherwise it is appended as an AppEntry whose package-name field holds
				// the label.
				if(pendingScanItems.size() == 0 && showFirstItemDirectly){
					showScanItem(appIcon,packageLabel);
					
				}else {
					AppEntry appEntry = new AppEntry();
					appEntry.setIcon(appIcon);
					appEntry.setPackageName(packageLabel);
					
					pendingScanItems.add(appEntry);
					
					
				}
				
				} catch (PackageManager.NameNotFoundException e) {
					// An item whose package cannot be resolved, for example a file path, is logged
					// and skipped.
					e.printStackTrace();
				}	
									
			}

				 break;

			}
			case 10007:{
				
				// Cast back from the Integer boxed in onScanProgress, e.g. 42 shows "42%".
				int percent = (Integer) message.obj;
				progressView.setText(percent+"%");
				scanStatusView.setText(installedAppCount+" " +
						               resources.getString(R.string.scaningstatusmessage));
				break;
			}
			// Posted by onScanBegin, so each new scan starts the progress text at 0%.
			case 10004: {
				progressView.setText("0%");

				break;
			}
			case 10005: {

				// Posted by onScanEnd. It closes the drawer, refreshes all rows, swaps in the
				// larger ad and returns the button to its start state.
				if (scanDrawer.isOpened()) {
					scanDrawer.animateClose();
				}
				progressView.setText("100%");
				refreshScanStatus();
				scanDetailsLayout.setVisibility(View.GONE);
				scanRootLayout.setVisibility(View.VISIBLE);
				showAdBanner(fullAdSizeCode);
				scanButton.setTag("Scan now");
				scanButton.setText(resources.getString(
						R.string.scan_now));
				break;
			}
			}
		}
		;

		return false;
	}

	/**
	 * Turns call protection or safe browsing on or off and stores the choice
	 * in the preferences.
	 * 
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton,
	 *      boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Toggles are told apart by view id. setChecked with the state they already have does not
		// fire this listener again.
		switch (buttonView.getId()) {
		case (R.id.callprotection_togle): {
			if (isChecked) {
				
				AppPreferences.setCallProtectionSwitch(
						getActivity(),
						true);
				callProtectionToggle.setChecked(true);
			} else {
				
				AppPreferences.setCallProtectionSwitch(
						getActivity(),
						false);
				callProtectionToggle.setChecked(false);
			}
			break;
		}

		case (R.id.safe_browsing_togle): {
			if (isChecked) {
		
				// Safe browsing, real-time protection and wifi protection are switched together by
				// the one toggle.
				AppPreferences.setSafeBrowsingSwitch(
						getActivity(),
						true);
				ScanManager.setRealTimeProtectionEnable(getActivity()
						.getApplicationContext(), true);
				ScanManager.setWifiProtectionStatus(getActivity().getApplicationContext(), true);
				ScanManager.setSafeBrowsingEnable(getActivity().getBaseContext(),
						true);
				safeBrowsingToggle.setChecked(true);
			} else {
				
				ScanManager.setRealTimeProtectionEnable(getActivity()
						.getApplicationContext(), false);
				AppPreferences.setSafeBrowsingSwitch(
						getActivity(),
						false);
				ScanManager.setWifiProtectionStatus(getActivity().getApplicationContext(),
						false);
				ScanManager.setSafeBrowsingEnable(getActivity().getApplicationContext(),
						false);
				safeBrowsingToggle.setChecked(false);
			}
		}

		}

	}

	// Overridden
	/**
	 * Handles clicks on the scan button.
	 */
	@Override
	public void onClick(View view) {

		
		// Compared by identity with whichever button bindStatusViews chose, so a click on the
		// other button does nothing.
		if (view == scanButton) {
			if ((("Cancel scan").equals(scanButton.getTag()
					.toString()))) {
				// Read before toggleScan runs, because the cancel branch resets the tag through
				// refreshScanStatus.
				cancelRequested = true;
			}
			toggleScan();
		}
	}

	/**
	 * Sends an empty message to the handler when the cloud scan begins.
	 */

	// Overridden
	@Override
	public void onCloudScanBegin() {
		// Posts an empty message when the cloud scan starts.
		handler.sendEmptyMessage(10006);
	}

	// Overridden
	@Override
	public void onCloudScanEnd(ScanMode scanMode, ScanResultStatus scanStatus,
			ArrayList resultlist) {
		for (ScanResultItem scanResultItem : (ArrayList<ScanResultItem>)resultlist) {
		
		}

	}

	/**
	 * Sends message to the handlers if the scan mode is any one Full, Quick or
	 * Custom
	 */

	// Overridden
	@Override
	public void onLocalScanBegin() {
		// For any other mode nothing is posted.
		if (scanMode == ScanMode.SCAN_QUICK || scanMode == ScanMode.SCAN_FULL
				|| scanMode == ScanMode.SCAN_CUSTOM) {
			handler.sendEmptyMessage(10003);

		}

	}

	// Overridden
	@Override
	public void onLocalScanEnd(ArrayList resultlist) {

	}

	/**
	 * Passes the item path to the handler for items reported with status 2.
	 */

	// Overridden
	@Override
	public void onLocalScanItem(int riskLevel, int infectedItem,
			String filePath, String resultName, String itemPath, VirusItem virus) {
		if (infectedItem == 2) {
			// itemPath is posted as a package name. Case 10002 of handleMessage resolves it
			// through the package manager and skips it if that lookup fails.
			sendMessageWithPackage(itemPath, 10002);
		}
	
	}

	/**
	 * Sends message to the handler
	 */

	// Overridden
	@Override
	public void onScanBegin() {
		// These flags are set directly on the calling thread, before the posted message reaches
		// handleMessage.
		scanRunning = true;
		scanCancelled = false;
		handler.sendEmptyMessage(10004);
	}

	/*
	 * On end of the scan , current scan activity status is set to false and a
	 * message is sent to the handler
	 */

	@Override
	public void onScanEnd(ScanMode scanMode, long scanItemCount,
			long infectedItemCount, long startTime,
			ScanResultStatus scanResultStatus, ArrayList resultItems) {
		// Cleared before posting, so a startScan issued after this point is not blocked by the
		// "Scan is running" check.
		scanRunning = false;
		handler.sendEmptyMessage(10005);
	}

	// Overridden
	/**
	 * Resumes the ad and binds the app icons again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// Rebuilds both icon rows on every resume, so apps installed or removed while the fragment
		// was paused are shown correctly. The views exist because onCreateView runs before
		// onResume.
		bindAppIcons();
	}

}
