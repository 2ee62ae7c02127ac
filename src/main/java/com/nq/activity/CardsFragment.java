/*
 * Builds the app's main screen as a column of card views inside a scroll view, and refreshes their
 * contents from AppPreferences on each resume. onCreate caches resources and creates the handler.
 * onCreateView inflates the layout and adds the cards, and onResume then fills them, so the fields
 * set by those earlier steps must exist before the update methods run.
 * MobileGuardianApp.trayDisabled picks the card set: call protection, safe browsing and an ad when
 * it is false, or subscription and backup when it is true. The cache scan and the running-app work
 * start on new threads, and handleMessage applies results that arrive as messages 10001 (one app's
 * cache size, matched against cacheScans) and 10002 (a list of package names).
 */
package com.nq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nq.customviews.NQCardView;
import com.nq.customviews.NQScrollView;
import com.nq.customviews.NQTextView;
import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;
import com.nq.sdk.common.bean.Application;
import com.nq.utils.MemoryUtils;
import com.nq.utils.MobileGuardianApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This is Main fragment which shows listings of all cards
 */
public class CardsFragment extends Fragment implements Handler.Callback {

	/**
	 * Created in onCreate with this fragment as its callback, so every message sent to it is
	 * handled by handleMessage. It is package-private like the other fields, so classes in
	 * com.nq.activity can reach it.
	 */
	Handler handler = null;
	/**
	 * Cached in onCreate. onCreateView and the update methods read it, so they depend on onCreate
	 * having run first.
	 */
	private Resources resources;
	/**
	 * Main linear layout which holds all cards
	 */
	LinearLayout cardsLayout = null;
	/**
	 * Running sum of getCacheSize() from the 10001 messages of the current scan, formatted by
	 * handleMessage. startCacheScan sets it back to 0.
	 */
	long totalCacheSize = 0;
	/**
	 * Scan generation: startCacheScan increments it, and handleMessage ignores any 10001 message
	 * whose arg1 differs. Because it is volatile, a write here is visible to other threads that
	 * read it.
	 */
	volatile int cacheScans = 0;
	/**
	 * Cleared by destroyAd together with the ad view.
	 */
	boolean adVisible = false;
	
	/**
	 * Made once and kept across view recreations; onCreateView installs it on the action bar and
	 * sets its alpha to 0.
	 */
	ColorDrawable actionBarBackground = null;
	/**
	 * Set by addCards. optimizeCard and securityCard always exist after onCreateView.
	 * callProtectionCard and browsingCard are created only when trayDisabled is false and stay
	 * null otherwise.
	 */
	NQCardView optimizeCard = null;
	NQCardView securityCard = null;
	NQCardView callProtectionCard = null;
	NQCardView browsingCard = null;
	
	/**
	 * Created only when trayDisabled is true; updateCards never fills them.
	 */
	NQCardView subscriptionCard = null;
	NQCardView backupCard = null;
	/**
	 * Ad view
	 */
	AdView adView = null;

	/**
	 * Creates the ad view and loads an ad request.
	 */
	private void initAd() {
		// The ad view is built but not added to cardsLayout here, and AdViewAttacher receives this
		// fragment. destroyAd removes the view from cardsLayout if it is there.
		adView = new AdView(getActivity());
		adView.setAdUnitId(getActivity().getResources().getString(R.string.ad_unit_id));
		adView.setAdSize(AdSize.g);
		adView.loadAd(new AdRequest.Builder().build());
		adView.setAdListener(new AdViewAttacher(this));
	}

	/**
	 * Method to update all cards on main screen
	 */
	// update cards
	private void updateCards() {
		// The trayDisabled check mirrors addCards, which creates the call protection and browsing
		// cards only when the flag is false. Calling their updaters otherwise would dereference
		// null cards.
		updateOptimizeCard();
		updateSecurityCard();
		if (!MobileGuardianApp.trayDisabled) {
			updateCallProtectionCard();
			updateBrowsingCard();
		}
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them, for
	 * example after a configuration change.
	 */
	public CardsFragment() {
	}

	/**
	 * It updates call protection card.
	 *  i.e. it shows no. of call protected, running application list which are involved with calls. 
	 *
	 */
	@SuppressLint("DefaultLocale")
	private void updateCallProtectionCard() {
		((TextView) callProtectionCard.findViewById(R.id.textview_left)).setText(AppPreferences.getProtectedCallCount(getActivity()) + "");
		((TextView) callProtectionCard.findViewById(R.id.textViewHeading)).setText(resources.getString(R.string.callsprotected));
		TextView textViewSubheading = ((TextView) callProtectionCard.findViewById(R.id.textViewSubheading));
		// A stored timestamp of 0 means no call has been protected yet, so "NA" is passed to the
		// format string instead of a formatted date.
		long datetime = AppPreferences.getLastCallProtectionAt(getActivity());
		String date = "NA";
		if (datetime != 0)
			date = MemoryUtils.formatDate(getActivity(), datetime);
		// The resource string is used as a String.format pattern, with the date text as its
		// argument.
		textViewSubheading.setText(String.format(resources.getString(R.string.lastcallprotectedat), date));
		// ToggleButton
		ToggleButton toggleButton = (ToggleButton) callProtectionCard.findViewById(R.id.toglebutton);
		// The two card toggles carry different tags: 20001 here and 20002 on the browsing card.
		toggleButton.setTag(20001);
		// The listener is attached before setChecked, so restoring the saved preference calls it
		// whenever the button's current state differs from that preference.
		toggleButton.setOnCheckedChangeListener(new CallProtectionToggleListener(this, toggleButton));
		if (AppPreferences.isCallProtectionEnabled(getActivity())) {
			toggleButton.setChecked(true);
		} else {
			toggleButton.setChecked(false);
		}

		// init running app's list
		Thread th = new Thread(new LoadAppsRunnable(this));
		th.start();

	}

	/**
	 * It updates browsing card . it shows no. of times your browsing is protected
	 */
	@SuppressLint("DefaultLocale")
	private void updateBrowsingCard() {
		((TextView) browsingCard.findViewById(R.id.textview_left)).setText(AppPreferences.getProtectedBrowsingSessionCount(getActivity()) + "");
		((TextView) browsingCard.findViewById(R.id.textViewHeading)).setText(resources.getString(R.string.browsingprotection));
		TextView textViewSubheading = ((TextView) browsingCard.findViewById(R.id.textViewSubheading));
		// Same rule as the call card: 0 means never, shown as "NA".
		long datetime = AppPreferences.getLastBrowsingProtectionAt(getActivity());
		String date = "NA";
		if (datetime != 0)
			date = MemoryUtils.formatDate(getActivity(), datetime);
		textViewSubheading.setText(String.format(resources.getString(R.string.lastprotectedsessionat), date));
		// ToggleButton
		ToggleButton toggleButton = (ToggleButton) browsingCard.findViewById(R.id.toglebutton);
		toggleButton.setTag(20002);
		// As on the call card, attaching the listener first means setChecked below calls it when
		// the state changes.
		toggleButton.setOnCheckedChangeListener(new SafeBrowsingToggleListener(this, toggleButton));
		if (AppPreferences.isSafeBrowsingEnabled(getActivity())) {
			toggleButton.setChecked(true);
		} else {
			toggleButton.setChecked(false);
		}
		// click listener
		browsingCard.setLeftButtonClickListener(new QrScanClickListener(this));
	}

	/**
	 * it updates main security card.it shows last scan date, no. of security problems, virus database last date and 
	 * no. off virus suspected running applications.
	 * 
	 */

	@SuppressLint("DefaultLocale")
	private void updateSecurityCard() {
		// The right button is hidden whenever the tray is enabled, so it shows only in the
		// trayDisabled layout.
		if (!MobileGuardianApp.trayDisabled) {
			securityCard.getRightButton().setVisibility(View.GONE);
		}

		securityCard.setLeftButtonClickListener(new ScanClickListener(this));
		securityCard.setRightButtonClickListener(new ScannerLaunchClickListener(this));
		TableLayout tableLayout = (TableLayout) securityCard.findViewById(R.id.scan_status_table);
		TextView noScanView = (TextView) securityCard.findViewById(R.id.noscanperformed);
		// A last scan date of 0 means no scan was ever recorded, so the status table is hidden and
		// only the no-scan text shows. The else branch fills the four rows.
		if (AppPreferences.getLastScanDate(getActivity()) == 0) {
			tableLayout.setVisibility(View.GONE);
			noScanView.setVisibility(View.VISIBLE);
		} else {
			tableLayout.setVisibility(View.VISIBLE);
			noScanView.setVisibility(View.GONE);

			// Replace the scan date if last scan is available
			View scanrow1 = securityCard.findViewById(R.id.scanrow1);
			ImageView imgView = (ImageView) scanrow1.findViewById(R.id.textview_left);
			// Starts with the backup-style icon, which is swapped for the bug icon below when the
			// virus list has entries.
			imgView.setBackground(resources.getDrawable(R.drawable.hcc_last_backup));
			TextView textSubheading = (TextView) scanrow1.findViewById(R.id.textViewSubheading);
			TextView textHeading = (TextView) scanrow1.findViewById(R.id.textViewHeading);
			
			textSubheading.setText(MemoryUtils.formatDate(getActivity(),AppPreferences.getLastScanDate(getActivity())));

			Set<String> objectSetVirus = AppPreferences.getVirusAppList(getActivity());
			// A null set and an empty set both count as no problems found.
			if(objectSetVirus == null || objectSetVirus.size() == 0){
				textHeading.setText(resources.getString(R.string.ScancompliteNoroblemsfound));
			}else {
				textHeading
						.setText(resources.getString(R.string.Scan_Complete_Problemsfound));
				imgView.setBackground(resources.getDrawable(R.drawable.ic_bug));
		  }
			
			
			// Replace no. of application scanned

			View scanrow2 = securityCard.findViewById(R.id.scanstatusRow2);
			// checkedApp
			TextView textApp = (TextView) scanrow2.findViewById(R.id.textview_left);
			textApp.setTextColor(resources.getColor(R.color.orange));
			// Both values on this row are shown verbatim from AppPreferences.getValueByKey under
			// fixed keys.
			textApp.setText(AppPreferences.getValueByKey(getActivity(), "1234566"));

			// final app count
			TextView textViewHeading = (TextView) scanrow2.findViewById(R.id.textViewHeading);
			TextView textViewSubHeading = (TextView) scanrow2.findViewById(R.id.textViewSubheading);

			textViewSubHeading.setText(AppPreferences.getValueByKey(getActivity(), "123"));
			textViewHeading.setText(resources.getString(R.string.allAppsScanned));

			
			View scanrow3 =  securityCard.findViewById(R.id.scanrow3);
			// Row 3 is shown only when a scan app list is stored. A stored empty set keeps the row
			// visible with no icons.
			HashSet<String> appList = (HashSet<String>) AppPreferences.getScanAppList(getActivity());
			if(appList != null){
				scanrow3.setVisibility(View.VISIBLE);
			}else{
				scanrow3.setVisibility(View.GONE);
			}
			LinearLayout iconlayout = (LinearLayout) scanrow3.findViewById(R.id.linearLayoutscanicon1);// virus
			// The card view persists across resumes, so old icons are removed before new ones are
			// added; otherwise each resume would append a duplicate set.
			iconlayout.removeAllViews();

			// height sizes every icon as a height-by-height square, while width is used only as
			// right padding between entries.
			int height = (int) resources.getDimension(R.dimen.cardiconheight);
			int width = (int) resources.getDimension(R.dimen.cardiconwight);
			
			// Fills the malicious-app part of the same card before this row's icons are built.
			populateMaliciousCard(securityCard);
			LayoutParams iconParams = new LayoutParams(height, height);
			iconParams.gravity = Gravity.CENTER;
			
			
			try {
				if (appList != null) {
					Iterator<String> it = appList.iterator();
					iconlayout.removeAllViews();
					while (it.hasNext()) {
						ApplicationInfo applicationInfo;
						String appString =  it.next();
						
						Drawable ico = null;
						// A package whose icon cannot be loaded is skipped with continue. A
						// failure in getApplicationInfo below is not caught here: it reaches the
						// outer catch and ends the loop, so later packages are not shown.
						try {
							ico = getActivity().getPackageManager().getApplicationIcon(appString);
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
						applicationInfo = getActivity().getPackageManager().getApplicationInfo(appString, 0);
						final PackageManager pm = getActivity().getPackageManager();
						// Falls back to "???" when no ApplicationInfo is returned.
						final String apkName = String.valueOf(applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "???");
						
						ImageView image = new ImageView(getActivity());// virus
						// Each entry nests a vertical icon-over-label layout inside a horizontal
						// wrapper before it goes into iconlayout.
						LinearLayout linearLayout = new LinearLayout(getActivity());
						LinearLayout linearLayout2 = new LinearLayout(getActivity());
						linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout.setOrientation(LinearLayout.VERTICAL);
						linearLayout.setPadding(0,0, width,0);
						
						NQTextView txtView = new NQTextView(getActivity());// virus
						txtView.setTextSize(12);

						txtView.setTextColor(getResources().getColor(R.color.greyishwhite));
						txtView.setGravity(Gravity.CENTER);
						image.setScaleType(ImageView.ScaleType.CENTER);
						image.setLayoutParams(iconParams);
						txtView.setText(apkName);
						image.setBackground(ico);

						linearLayout.addView(image);
						linearLayout.addView(txtView);
						linearLayout2.addView(linearLayout);
						linearLayout.setPadding(0,0, width,0);
						iconlayout.addView(linearLayout2);
						
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// DB update and Updated date
			View scanrow4 = securityCard.findViewById(R.id.scanrow4);// VirusDataBase

			ImageView img = (ImageView) scanrow4.findViewById(R.id.textview_left);
			img.setBackground(resources.getDrawable(R.drawable.db_updateicon));

			// DB Updated date
			TextView textViewHeadingVirus = (TextView) scanrow4.findViewById(R.id.textViewHeading);
			textViewHeadingVirus.setText(resources.getString(R.string.VirusDataBase));

			TextView textview_left_Virus = (TextView) scanrow4.findViewById(R.id.textViewSubheading);
			// Row 4 shows the virus database status text exactly as stored in preferences.
			textview_left_Virus.setText(AppPreferences.getDatabaseUpdateStatus(getActivity()));

		}

	}

	/**
	 * Update optimize card with update memory used and cache used
	 */
	private void updateOptimizeCard() {
		// Used memory as a whole percentage. For example, with totalMem 2000 and freeMem 500,
		// (2000 - 500) * 100 / 2000 gives 75, shown as "75%".
		long freeMem = MemoryUtils.getAvailableMemory(getActivity());
		long totalMem = MemoryUtils.getTotalMemory(getActivity());

		long percent = (int) ((totalMem - freeMem) * 100) / totalMem;
		// Memory and cache are two sub-layouts of the optimize card that share the view ids
		// textview_left, textViewHeading and textViewSubheading.
		View memoryView = optimizeCard.findViewById(R.id.optimize_memory_layout);
		((TextView) memoryView.findViewById(R.id.textview_left)).setText(percent + "%");
		TextView textViewHeading = (TextView) memoryView.findViewById(R.id.textViewHeading);
		textViewHeading.setText(getResources().getString(R.string.opt_memory_used));
		((TextView) memoryView.findViewById(R.id.textViewHeading)).setText(resources.getString(R.string.opt_memory_used));
		((TextView) memoryView.findViewById(R.id.textViewSubheading)).setText(AppPreferences.getMemoryOptimizedAt(getActivity()));
		// cache card
		View cacheView = optimizeCard.findViewById(R.id.optimize_cache_layout);
		((TextView) cacheView.findViewById(R.id.textViewHeading)).setText(resources.getString(R.string.opt_cache_used));
		textViewHeading.setText(getResources().getString(R.string.opt_memory_used));
		((TextView) cacheView.findViewById(R.id.textViewSubheading)).setText(AppPreferences.getCacheOptimizedAt(getActivity()));
		((TextView) cacheView.findViewById(R.id.textview_left)).setTextColor(resources.getColor(R.color.optimization_cache_text));
		((TextView) cacheView.findViewById(R.id.memoryUnit)).setVisibility(View.VISIBLE);
		// The cache figure is not set here. startCacheScan zeroes the total, and the value appears
		// as 10001 messages reach handleMessage.
		startCacheScan();
		optimizeCard.setLeftButtonClickListener(new ClearMemoryClickListener(this));
		// Set right button click listner
		optimizeCard.setRightButtonClickListener(new ClearCacheClickListener(this));
	}

	/**
	 * task to determine size of cache used by all installed applications.
	 */
	private void startCacheScan() {
		// Reset before starting the worker thread so that the sizes it posts through the handler
		// start from zero on every resume.
		// A scan from an earlier resume stops, and the sizes it still posts are dropped.
		totalCacheSize = 0;
		// Example: after three resumes cacheScans is 3, so a late message from the second scan,
		// tagged with arg1 2, is ignored.
		cacheScans++;
		Thread th = new Thread(new CacheSizeTask(this));
		th.start();
	}

	/**
	 * Destroy existing ad and release the resources
	 */
	private void destroyAd() {
		// A second call does nothing beyond resetting the flag, since adView is already null. The
		// view is removed from cardsLayout before destroy, and nulling adView makes onPause and
		// onResume skip it.
		if (adView != null) {
			if (cardsLayout != null)
				cardsLayout.removeView(adView);
			adView.destroy();
			adView = null;
		}
		adVisible = false;
	}

	/**
	 * Add all the card view to main layout.
	 */
	@SuppressWarnings("deprecation")
	private void addCards() {
		// One Animation object loaded from slide_up is set on every card.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		Animation slideup = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
		
		// add optimization card
		optimizeCard = (NQCardView) inflater.inflate(R.layout.optimizationcard, cardsLayout, false);
		optimizeCard.setAnimation(slideup);
		cardsLayout.addView(optimizeCard);

		// create ad view

		if (!MobileGuardianApp.trayDisabled) {
			// The ad is created only in the tray-enabled layout.
			initAd();

		}

		// add security card
		securityCard = (NQCardView) inflater.inflate(R.layout.mobilesecuritycard, cardsLayout, false);
		securityCard.setAnimation(slideup);
		cardsLayout.addView(securityCard);

		if (!MobileGuardianApp.trayDisabled) {

			// add call protection card
			callProtectionCard = (NQCardView) inflater.inflate(R.layout.callprotectioncard, cardsLayout, false);
			callProtectionCard.setAnimation(slideup);
			cardsLayout.addView(callProtectionCard);

			// add safe browsing card
			browsingCard = (NQCardView) inflater.inflate(R.layout.safebrowsingcard, cardsLayout, false);
			browsingCard.setAnimation(slideup);
			cardsLayout.addView(browsingCard);

		} else {

			// These cards are only inflated; updateCards does not touch them.
			subscriptionCard = (NQCardView) inflater.inflate(R.layout.subscriptioncard, cardsLayout, false);
			subscriptionCard.setAnimation(slideup);
			cardsLayout.addView(subscriptionCard);

			// add backup card
			backupCard = (NQCardView) inflater.inflate(R.layout.backupnrestorecard, cardsLayout, false);
			backupCard.setAnimation(slideup);
			cardsLayout.addView(backupCard);
		}
	}

	/*****************
	 * Start of RunningApss
	 ***************************************/

	private void showRunningApps(ArrayList<String> list) {
		// Runs from handleMessage case 10002, on the handler's thread.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		LinearLayout recordingApps = (LinearLayout) callProtectionCard.findViewById(R.id.recordingappslayout); // recordingappslayout
		// The previous entries are cleared first, so an empty list leaves none on screen.
		recordingApps.removeAllViews();
		if (list.isEmpty())
			return;
		try {
			// A NameNotFoundException for one package skips only that package; any other exception
			// ends the loop through the outer catch.
			PackageManager pm = getActivity().getApplicationContext().getPackageManager();
			for (int i = 0; i < list.size(); i++) {
				String processName = list.get(i);
				try {
					ApplicationInfo applicationInfo = pm.getApplicationInfo(processName, 0);
					// Falls back to "(unknown)" when ApplicationInfo is null.
					final String apkName = String.valueOf(applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "(unknown)");
					LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.tray_runningapp_layout, recordingApps, false);
					ImageView image = (ImageView) linearLayout.findViewById(R.id.runningappicon);
					TextView txtView = (TextView) linearLayout.findViewById(R.id.runningapptitle);
					image.setImageDrawable(getActivity().getPackageManager().getApplicationIcon(processName));
					txtView.setText(apkName);
					recordingApps.addView(linearLayout);
					// Each row's click listener is given the package name of that row.
					linearLayout.setOnClickListener(new RunningAppClickListener(this, processName));

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*****************
	 * End of RunningApss
	 ***************************************/

	@Override
	public void onPause() {
		// The ad is paused before super.onPause. adView is null when the tray is disabled or after
		// destroyAd, hence the check.
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment, container, false);
		// Top padding defaults to 50 dp in pixels and is replaced by the theme's action bar height
		// when that attribute resolves; complexToDimensionPixelSize converts it for this display.
		int padding = MemoryUtils.dpToPx(50);

		TypedValue tv = new TypedValue();
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			padding = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		// Reused when the view is recreated, so the same drawable stays on the action bar.
		if (actionBarBackground == null) {
			actionBarBackground = new ColorDrawable(getResources().getColor(R.color.actionbar_bg));
		}
		getActivity().getActionBar().setBackgroundDrawable(actionBarBackground);
		// Alpha 0 makes the action bar background fully transparent at first; the scroll listener
		// below receives this fragment.
		actionBarBackground.setAlpha(0);

		// The padding keeps the first card from starting under the action bar.
		view.setPadding(0, padding, 0, 0);

		// cardsLayout must be assigned before addCards, which adds every card to it.
		cardsLayout = (LinearLayout) view.findViewById(R.id.cards_layout);
		addCards();

		if (!MobileGuardianApp.trayDisabled){
			// Home and up navigation are turned off only when the tray is enabled.
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
            getActivity().getActionBar().setHomeButtonEnabled(false);
		}
		getActivity().getActionBar().setTitle(resources.getString(R.string.mobileguardiantm));
		// action bar overlay effect on scroll
		NQScrollView fragmentLayout = (NQScrollView) view.findViewById(R.id.mainfragment_layout);
		fragmentLayout.setOnScrollViewListener(new ScrollAlphaListener(this));

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment lifecycle runs onCreate before onCreateView and onResume, so resources and
		// the handler are ready when those methods use them.
		resources = getResources();
		// handler to post ui relevant actions.
		handler = new Handler(this);
		// The options menu, and with it onCreateOptionsMenu and onOptionsItemSelected, is used
		// only in the tray-enabled layout.
		if (!MobileGuardianApp.trayDisabled)
			setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.privacy_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * populate malicious app card.
	 * @param cardView card holding the malicious app views.
	 */
	public void populateMaliciousCard(NQCardView cardView) {
		// Public. updateSecurityCard calls it with securityCard on each resume, and the count and
		// icons come from AppPreferences.getVirusAppList.
		int height = (int) resources.getDimension(R.dimen.cardiconheight);
		View maliciousView = cardView.findViewById(R.id.maliciousappstatus);
		View appListLayout = cardView.findViewById(R.id.maliciousapplistlayout);
		LinearLayout iconlayout = (LinearLayout) appListLayout.findViewById(R.id.linearLayoutscanicon1);
		iconlayout.setOnClickListener(new VirusListClickListener(this));
		// update textviews inside malicious app card view
		TextView textViewSubheading = (TextView) maliciousView.findViewById(R.id.textViewSubheading);
		TextView textViewHeading = (TextView) maliciousView.findViewById(R.id.textViewHeading);
		TextView textview_left = (TextView) maliciousView.findViewById(R.id.textview_left);
		textview_left.setTextColor(resources.getColor(R.color.orange));
		textViewSubheading.setText(resources.getString(R.string.Slide_tolearnmore));
		textViewHeading.setText(resources.getString(R.string.Malicious_App_Detected));
		// remove all previous entries
		if (iconlayout != null)
			iconlayout.removeAllViews();
		// container to add card
		LayoutParams iconParams = new LayoutParams(height, height);
		// Icons are height-by-height squares, centred vertically in their row.
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		Set<String> appList = AppPreferences.getVirusAppList(getActivity());	
		// A null list still reaches appList.iterator() and throws; the catch below swallows it
		// after the count "0" is set. A package that cannot be resolved is skipped.
		try {
			// The count is the size of the stored set, taken before unresolvable packages are
			// skipped, so it can be larger than the number of icons shown.
			if (appList == null || appList.isEmpty())
				textview_left.setText("0");
			else
				textview_left.setText(String.valueOf(appList.size()));

			PackageManager pm = getActivity().getPackageManager();
			Iterator<String> it = appList.iterator();
			int paddLeft = (int) resources.getDimension(R.dimen.cardiconwight);
			while (it.hasNext()) {
				String pckageName = it.next();
				// Keeps only the text before the first semicolon as the package name, so "a.b.c;x"
				// becomes "a.b.c". An entry without a semicolon is used whole.
				pckageName = pckageName.split(";")[0];
				ImageView image = new ImageView(getActivity());
				LinearLayout linearLayout = new LinearLayout(getActivity());
				linearLayout.setOrientation(LinearLayout.VERTICAL);

				NQTextView txtView = new NQTextView(getActivity());
				txtView.setTextColor(getResources().getColor(R.color.greyishwhite));
				txtView.setTextSize(12);

				image.setLayoutParams(iconParams);
				Drawable ico = null;
				ApplicationInfo applicationInfo;
				try {
					ico = getActivity().getPackageManager().getApplicationIcon(pckageName);
					applicationInfo = pm.getApplicationInfo(pckageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					// Icon and info are fetched in one try, so a package missing either is skipped
					// and the loop continues.
					continue;
				}

				final String apkName = String.valueOf(applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "???");
				txtView.setGravity(Gravity.CENTER);
				image.setScaleType(ImageView.ScaleType.CENTER);
				image.setBackground(ico);

				txtView.setText(apkName);
				txtView.setTextSize(12);
				linearLayout.addView(image);
				linearLayout.addView(txtView);
				// Right padding from cardiconwight spaces the entries apart.
				linearLayout.setPadding(0,0, paddLeft,0);

				iconlayout.addView(linearLayout);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * To handle all messages to update UI part.
	 * 
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		{
			if (getActivity() == null) {
				// If the activity has been destroyed there is no UI to update.
				return false;
			}
			switch (msg.what) {
				case 10001:
					if (msg.arg1 != cacheScans)
						break;
					// get cache size view
					View cacheview = optimizeCard.findViewById(R.id.optimize_cache_layout);
					TextView cacheSzView = ((TextView) cacheview.findViewById(R.id.textview_left));
					
					TextView cacheHeading = ((TextView) cacheview.findViewById(R.id.memoryUnit));//memoryUnit
					
					cacheSzView.setText(resources.getString(R.string.opt_memory_used));
					Application ex = (Application) msg.obj;
					// Each 10001 message carries one application's cache size and is added to the
					// running total, so the shown figure grows as the scan reports apps.
					// startCacheScan resets the total to zero first, and sizes from an earlier scan
					// are dropped above, so a new scan does not add onto the previous one.
					totalCacheSize = totalCacheSize + ex.getCacheSize();
					// formatSizeParts returns a number part in [0] and a unit part in [1]; they go
					// into the left text view and the memoryUnit view.
					String cacheSize[] = MemoryUtils.formatSizeParts(totalCacheSize);
					cacheSzView.setText(cacheSize[0]);
					cacheHeading.setText(cacheSize[1]);
					break;
				case 10002:
					// msg.obj must be an ArrayList<String> of package names; the cast is
					// unchecked.
					showRunningApps((ArrayList<String>) msg.obj);
					break;
			}

		}
		// Returning false tells Handler the message was not consumed, so it then calls its own
		// handleMessage.
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		// Every resume refreshes all card contents and starts new background threads, then resumes
		// the ad.
		updateCards();
		if (adView != null)
			adView.resume();
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_tos:
			// Opens the terms page with ACTION_VIEW and logs an AppsFlyer event. Returning true
			// marks the item as handled.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/privacy#EULA")));
			AppsFlyerLib.sendTrackingWithEvent(getActivity(), "Eula Read", "0");
			return true;
		case R.id.action_privacy:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/privacy")));
			AppsFlyerLib.sendTrackingWithEvent(getActivity(), "Privacy Policy Read", "0");
			return true;

		default:
			// Items not handled here go to the superclass, which returns false by default.
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroyView() {
		// The ad is removed from cardsLayout and destroyed while the view hierarchy still exists,
		// before super.onDestroyView.
		destroyAd();
		super.onDestroyView();
	}
}
