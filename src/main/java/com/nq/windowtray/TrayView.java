/*
 * Shows an overlay tray beside a handle on the left or right screen edge and keeps its memory,
 * cache, running-app and notification panels current. show() builds the content, adds the view to
 * the window manager and binds the buttons. When the entry animation ends, refresh() animates
 * memory use, starts a cache scan and loads running apps on a thread, with results returning as
 * TrayHandler messages. A 10003 message cycles notifications every five seconds. hide() plays an
 * exit animation whose listener calls release(), which unregisters the receiver, removes the
 * window and nulls the handler so later posts stop.
 */
package com.nq.windowtray;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.nq.activity.HomeLandingPage;
import com.nq.customviews.NQButton;
import com.nq.customviews.NQTrayViewSwitcher;
import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;
import com.nq.sdk.OptimizeManager;
import com.nq.sdk.common.bean.Application;
import com.nq.utils.GlobalConstants;
import com.nq.utils.LaunchSourceKeys;
import com.nq.utils.MemoryUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrayView extends LinearLayout implements Handler.Callback, View.OnClickListener  {
	/**
	 * Built by initWindowParams just before the view is added to the window.
	 */
	WindowManager.LayoutParams windowParams = null;
	/**
	 * Fetched lazily by ensureWindowManager; release nulls it, so a second release skips
	 * removeView.
	 */
	WindowManager windowManager = null;
	/**
	 * The inflated tray layout, set by buildContent and animated by both show and hide, so hide()
	 * needs show() to have run first.
	 */
	LinearLayout contentLayout = null;
	Context context = null;
	/**
	 * Created in the constructor and nulled by release. AppPublishCallback, RunningAppsLoader and
	 * showNotifications check it before posting.
	 */
	TrayHandler handler = null;
	/**
	 * Sum of cache sizes reported by the scan; requestCacheSize resets it to zero and each 10001
	 * message adds to it.
	 */
	long totalCacheSize = 0;
	AdView adView = null;
	/**
	 * Value shown by the app-count animation; AppCountListener writes it on each frame and
	 * animateAppCount starts from it.
	 */
	int appCount = 0;
	/**
	 * Number of rows showRunningApps added; showNextRunningApp reads the list at this index.
	 */
	int shownAppCount = 0;
	int memoryPercent = 0;
	/**
	 * Index of the next notification to show; it wraps to zero once it reaches the array length.
	 */
	int notificationIndex = 0;
	/**
	 * Running apps delivered by a 10002 message; null until the first load, and shrunk by
	 * AppCloseListener as apps are closed.
	 */
	CopyOnWriteArrayList runningApps = null;
	/**
	 * Joins a notification's text and its numeric event key, as in text;;50006;
	 * NotificationClickListener uses it to rebuild the cached entry.
	 */
	public static String separator = ";;";
	/**
	 * Picks the entry and exit animations, the margins and the close button's gravity.
	 */
	HandlePosition side = HandlePosition.Left;
	NQTrayViewSwitcher notificationSwitcher = null;
	/**
	 * Snapshot of notification strings taken on the first showNotifications call and reused for
	 * the rest of the cycle.
	 */
	Object[] notifications = null;
	
	/**
	 * Registered in the constructor for close_tray_content and unregistered in release.
	 */
	private BroadcastReceiver closeReceiver = new TrayReceiver(this);
	
	public TrayView(Context context, HandlePosition side) {
		super(context);
		this.context = context;
		this.side = side;
		setOrientation(LinearLayout.VERTICAL);
		// Handler's no-argument constructor binds to the current thread's looper, so the tray must
		// be built on a looper thread, normally the main one, and all its messages are handled
		// there.
		this.handler = new TrayHandler(this);
		// Create a close listener broadcast
		IntentFilter filter = new IntentFilter("close_tray_content");
		LocalBroadcastManager.getInstance(context).registerReceiver(closeReceiver, filter);
		// The Flurry session opened here is ended in release.
		FlurryAgent.onStartSession(context, GlobalConstants.apiKey);
		AppsFlyerLib.sendTrackingWithEvent(context, "Tray Open", "0");
	}
	
	/**
	 * Inflates one row with the container as parent but not attached, so it gets the container's
	 * layout params. It fills in the icon and label and wires a close listener that kills the app
	 * and removes the row. Each row plays its own slide-in animation.
	 */
	private void addRunningAppView(Application application, ViewGroup containerContainer) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout itemLayout  = (LinearLayout)inflater.inflate(R.layout.tray_runningapp_layout, containerContainer, false);
		ImageView iconImageView = (ImageView)itemLayout.findViewById(R.id.runningappicon);
		TextView titleTextView = (TextView)itemLayout.findViewById(R.id.runningapptitle);
		iconImageView.setImageDrawable(application.getIcon(context));
		titleTextView.setText(application.getLabelName(context));
		itemLayout.setOnClickListener(new AppCloseListener(this, application, containerContainer, itemLayout));
		containerContainer.addView(itemLayout);
		itemLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.tray_runningapps_in));
	}
	
	/**
	 * Animates the count text from the shown appCount to newTotal, with a duration from
	 * MemoryUtils.calculateDelay of the gap. Closing one of 8 apps animates 8 down to 7.
	 */
	final void animateAppCount(int newTotal) {
		TextView textView = (TextView)findViewById(R.id.appcount); 
		ValueAnimator valueAnimator = ValueAnimator.ofInt(appCount, newTotal);
		long animTime = MemoryUtils.calculateDelay( Math.abs(appCount - newTotal));
		valueAnimator.setDuration(animTime);  
		valueAnimator.addUpdateListener(new AppCountListener(this, textView));
		valueAnimator.start();
	}
	
	/**
	 * Must run after the content is added, since it looks the panels up among this view's
	 * children.
	 */
	private void bindButtons() {
		LinearLayout virusprotlayout = (LinearLayout)findViewById(R.id.virusprotectionlayout);
		virusprotlayout.setOnClickListener(this);
		LinearLayout cachelayout = (LinearLayout)findViewById(R.id.cachelayout);
		cachelayout.setOnClickListener(this);
		LinearLayout appslayout = (LinearLayout)findViewById(R.id.appslayout);
		appslayout.setOnClickListener(this);
		// Close button sits on the side away from the handle
		NQButton closeButton = (NQButton)findViewById(R.id.tray_close);
		closeButton.setOnClickListener(this);
		// LayoutParams here resolves to LinearLayout.LayoutParams, so the close button's parent
		// must be a LinearLayout.
		LayoutParams lp = (LayoutParams) closeButton.getLayoutParams();
		if (side == HandlePosition.Left) {
			lp.gravity = Gravity.RIGHT;
		} else {
			lp.gravity = Gravity.LEFT;
		}
		closeButton.setLayoutParams(lp);
	}
	
	/**
	 * Percent of total memory in use, truncated by integer division. 2000 total and 500 available
	 * give 1500 used and 1500 * 100 / 2000 = 75. The multiply is done on longs.
	 */
	final void updateMemoryPercent() {
		long remainingMemory = MemoryUtils.getAvailableMemory(context);
		long totalMemory = MemoryUtils.getTotalMemory(context);
		long usedMemory = totalMemory - remainingMemory; 
		int percentUsed = (int) ((usedMemory * 100) / totalMemory);
		setUsedMemoryPercent(percentUsed);
	}
	
	/**
	 * Resets the total before starting the scan, so each refresh counts from zero; results arrive
	 * as 10001 messages through AppPublishCallback.
	 */
	private void requestCacheSize() {
		totalCacheSize = 0;
		AppPublishCallback publishCallback = new AppPublishCallback(this);
		OptimizeManager.getAppsCacheSize(context, publishCallback);
	}
	
	/**
	 * Clears and rebuilds the rows from runningApps and animates the count to the full list size,
	 * though only the first six apps get rows.
	 */
	final void showRunningApps() {
		animateAppCount(runningApps.size());
		// Update running apps
		LinearLayout containerApps = (LinearLayout)findViewById(R.id.runningappslistlayout);
		containerApps.removeAllViews();
		shownAppCount = 0;
		for(Object next : runningApps) {
			Application application = (Application)next;
			addRunningAppView(application, containerApps);
			shownAppCount++;
			// Checked after the increment, so the loop stops after six rows; with ten apps
			// shownAppCount ends at 6.
			if (shownAppCount > 5) {
				break;
			}
		}
		containerApps.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.tray_runningapps_in));
	}
	
	/**
	 * Called by AppCloseListener after a closed app is removed from the list. It adds a row only
	 * when the list still has an entry at index shownAppCount.
	 */
	final void showNextRunningApp() {
		LinearLayout containerApps = (LinearLayout)findViewById(R.id.runningappslistlayout);
		if (shownAppCount < runningApps.size()){
			Application app = (Application) runningApps.get(shownAppCount);
			addRunningAppView(app, containerApps);
		}
	}
	
	/**
	 * Builds a wrap-content system overlay that dims what is behind it. Touches outside pass to
	 * other windows and are also reported to this one. The window can draw under translucent
	 * status and navigation bars.
	 */
	private void initWindowParams() {
		windowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, PixelFormat.TRANSLUCENT);
		// Set Y position, dimming and gravity for the view.
		this.windowParams.y = 200;
		this.windowParams.dimAmount = 0.8F;
		// getLayoutGravity returns CENTER here; being public and non-final, a subclass can
		// override it to place the window differently.
		this.windowParams.gravity = getLayoutGravity();
	}

	/**
	 * Shows the next notification and posts a 10003 message five seconds later, so the cycle
	 * repeats until release nulls the handler. Only the first call reads preferences and builds
	 * the array.
	 */
	final void showNotifications() {
		if (notifications == null) {
			// First call: collect the notifications to cycle through
			// A copy, since the tips must not go into the set SharedPreferences returned.
			Set<String> notifList = new HashSet<String>(AppPreferences.getNotificationCache(getContext()));
			int numProtectedCalls = AppPreferences.getProtectedCallCount(this.context);
			int numRiskyApps = MemoryUtils.getSuspiciousProcessNames(this.context).size();
			// Notification for call protection
			if (numProtectedCalls > 0) {
				// The format gets the risky-app count first and the protected-call count second;
				// key 50004 is appended after the separator.
				String callProtString = String.format(context.getResources().getString(R.string.tray_notification_callprotection_appsfound).toString(),
						numRiskyApps, numProtectedCalls);
				callProtString +=  separator + 50004;
				notifList.add(callProtString);
			}
			// Turn on call protection
			if (numRiskyApps > 0 && !AppPreferences.isCallProtectionEnabled(this.context)) {
				String callProtString = context.getResources().getString(R.string.tray_notification_callprotection_off);
				callProtString += separator + 50005;
				notifList.add(callProtString);
			}
			// Turn on safe browsing
			if (!AppPreferences.isSafeBrowsingEnabled(this.context)) {
				String safeBrowsingString = context.getResources().getString(R.string.tray_notification_safebrowsing_off);
				safeBrowsingString += separator + 50006;
				notifList.add(safeBrowsingString);
			}
			// Cycle through the notifications
			notifications = notifList.toArray();
			if (notifications.length == 0) {
				this.notificationSwitcher.setCurrentNotificaion("No new notifications found");
			} else {
				// The first call shows index 0 and leaves the index at 1 for the next call.
				String notificationText = (String) notifications[notificationIndex++];
				this.notificationSwitcher.setCurrentNotificaion(notificationText);
			}
		} else {
			// Wraps the cycle; with three entries the shown indices run 0, 1, 2, 0 and on.
			if (notificationIndex >= notifications.length) {
				notificationIndex = 0;
			}
			if (notifications.length == 0) {
				this.notificationSwitcher.setNewNotificaion("No new notifications found");
			} else {
				String notificationText = (String) notifications[notificationIndex++];
				this.notificationSwitcher.setNewNotificaion(notificationText);
			}
		}
		if (this.handler != null) {
			this.handler.sendEmptyMessageDelayed(10003, 5000);
		}
	}
	
	/**
	 * A stored date of 0 means no scan yet. Then the counter is hidden with INVISIBLE, which keeps
	 * its space, and the title asks for a tap to scan. Otherwise the title and the days since the
	 * last scan are shown.
	 */
	private void updateDaysSinceScan() {
		TextView daysSinceView = (TextView)contentLayout.findViewById(R.id.dayssincelastscan);
		LinearLayout sinceScanContainer = (LinearLayout)contentLayout.findViewById(R.id.dayssincelastscanlayout);
		TextView scanTitleText = (TextView)contentLayout.findViewById(R.id.trayscannowtitle);
		
		long lastScanDate = AppPreferences.getLastScanDate(getContext());
		if (lastScanDate == 0) {
			sinceScanContainer.setVisibility(View.INVISIBLE);
			scanTitleText.setText(getResources().getString(R.string.tray_taptoscan));
		} else {
			sinceScanContainer.setVisibility(View.VISIBLE);
			scanTitleText.setText(getResources().getString(R.string.tray_sincelastscan));
			daysSinceView.setText(String.valueOf(MemoryUtils.daysSince(this.getContext(), lastScanDate)));
		}
	}
	
	/**
	 * Inflates the tray layout, sets up the notification switcher and starts its cycle, loads an
	 * ad, and applies the side-dependent margins and entry animation. It then adds the content to
	 * this view; the end of the entry animation triggers refresh.
	 */
	private void buildContent() {
		LayoutInflater layoutInflater = 
			      (LayoutInflater)getContext().getSystemService
			        (Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against this view for its layout params but not attached; addView at the end
		// attaches it.
		contentLayout =
			      (LinearLayout)layoutInflater.inflate(R.layout.window_tray_layout, this, false);
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		
		updateDaysSinceScan();
		notificationSwitcher = (NQTrayViewSwitcher) contentLayout.findViewById(R.id.notificationlayout);
		notificationSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.notification_in));
		notificationSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.notification_out));
		// setFactory has the switcher create its child views from NotificationFactory before
		// showNotifications runs below.
		notificationSwitcher.setFactory(new NotificationFactory(this));
		showNotifications();
		
		adView = (AdView) contentLayout.findViewById(R.id.adView);
    	// Initiate a generic request to load it with an ad
    	adView.loadAd(new AdRequest.Builder().build());
    	// When the ad's d callback fires, TrayAdListener hides the tray.
    	adView.setAdListener(new TrayAdListener(this));
    	
    	// Margins should be to the outside of the screen
    	LinearLayout trayContentLayout = (LinearLayout) contentLayout.findViewById(R.id.traycontentlayout);
    	LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) trayContentLayout.getLayoutParams();
    	Animation inAnimation;
    	// A left handle slides in from the left with a 10 dp right margin, and a right handle
    	// mirrors this; both keep 40 dp at the top and 10 dp at the bottom.
    	if (side == HandlePosition.Left) {
    		inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.tray_in_left);
    		containerParams.setMargins(0, MemoryUtils.dpToPx(40), MemoryUtils.dpToPx(10), MemoryUtils.dpToPx(10));
    	} else {
    		inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.tray_in_right);
    		containerParams.setMargins(MemoryUtils.dpToPx(10), MemoryUtils.dpToPx(40), 0, MemoryUtils.dpToPx(10));
    	}
    	trayContentLayout.setLayoutParams(containerParams);
    	
		// Sized to the display's full pixel width and height as read when the content is built.
		LayoutParams parameters = new LayoutParams (metrics.widthPixels, metrics.heightPixels);
		contentLayout.setLayoutParams(parameters);
		contentLayout.startAnimation(inAnimation);
		// Its end posts refresh, so the live data loads only after the tray has slid in.
		inAnimation.setAnimationListener(new TrayAnimationListener(this));
		
		addView(contentLayout);
	}
	
    /**
     * buildView inflates the content and adds the window, and only then can bindButtons find the
     * buttons inside it.
     */
    public void show() {
		ensureWindowManager();
		buildView();
		// Disallow layout transitions.
		setLayoutTransition(null);
		bindButtons();
    }
    
    /**
     * Closes the tray and opens the home screen for a notification key.
     * @param eventKey notification key
     */
    public void openHome(int eventKey) {
    	// hide() runs first, so the tray animates away and releases itself while the activity
    	// starts.
    	hide();
    	Intent launchIntent = new Intent(context, HomeLandingPage.class);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only keys 50001 to 50003 ask the home page to start a scan. Other keys, such as 50004 to
		// 50006 from showNotifications, open it with no launchfragment extra.
		switch (eventKey) {
			case 50001:
			case 50002:
				// Launch home screen to scan and eliminate risks
			case 50003:
				FlurryAgent.logEvent(LaunchSourceKeys.trayLaunchScan);
				AppsFlyerLib.sendTrackingWithEvent(context, "Tray Run Scan", "0");
				launchIntent.putExtra("launchfragment", "launchscan");
			break;
		}
		context.startActivity(launchIntent);
    }
    
    /**
     * Runs 100 ms after the entry animation ends; the cache and running-app results arrive later
     * as 10001 and 10002 messages.
     */
    public void refresh() {
    	// Update the usage bar for memory
		updateMemoryPercent();
		// Update the cache amount
		requestCacheSize();
		// Update running apps
	    new Thread(new RunningAppsLoader(this)).start();
    }
 
    /**
     * Plays the exit animation that matches the side. TrayHideListener then broadcasts
     * show_tray_handle and calls release. contentLayout is null until buildContent runs.
     */
    public void hide() {
    	Animation outAnimation;
    	if (side == HandlePosition.Left) {
    		outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.tray_out_left);
    	} else {
    		outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.tray_out_right);
    	}
    	outAnimation.setAnimationListener(new TrayHideListener(this));
    	contentLayout.startAnimation(outAnimation);
    }
    
    /**
     * Looks up the window service once and keeps it until release clears it.
     */
    public void ensureWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        }
    }
    
	/**
	 * Back, Home and App Switch close the tray and are consumed; other keys follow the normal
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_HOME
				|| event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) {
			hide();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
    
    /**
     * initWindowParams must run before addView, since windowParams stays null until then.
     */
    protected void addToWindow() {
    	initWindowParams();
    	ensureWindowManager();
    	// Only add to the window manager, do not physically add the view.
        windowManager.addView(this, windowParams);
    }

    protected void buildView() {
    	buildContent();
    	addToWindow();
    }
    
    /**
     * Tears the tray down: it ends the Flurry session, detaches and destroys the ad, unregisters
     * the close receiver and removes the view from the window. Nulling the handler stops further
     * posts from the scan callback, the app loader and the notification cycle.
     */
    public void release() {
        FlurryAgent.onEndSession(getContext());
    	if (adView != null) {
    		// The ad is taken out of the layout before it is paused and destroyed.
    		contentLayout.removeView(adView);
    		adView.pause();
    		adView.destroy();
    		adView = null;
    	}
    	if (closeReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(closeReceiver);
    	}

    	if (windowManager != null) {
        	windowManager.removeView(this);
    	}
    	this.handler = null;
    	windowManager = null;

    }
    
    public int getLayoutGravity() {
        return Gravity.CENTER;
    }

	/**
	 * Returns false, so no message counts as handled here; tray messages go through TrayHandler
	 * instead.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Close only hides. The three panels hide the tray and open the home page with a
	 * launchfragment extra that selects scanning, cache cleaning or memory cleaning.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tray_close:
				hide();
				break;
			case R.id.virusprotectionlayout:
			case R.id.cachelayout:
			case R.id.appslayout:
				hide();
    			Intent launchIntent = new Intent(this.getContext(), HomeLandingPage.class);
    			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			if (v.getId() == R.id.virusprotectionlayout) {
    				FlurryAgent.logEvent(LaunchSourceKeys.trayLaunchScan);
        			launchIntent.putExtra("launchfragment", "launchscan");
    				AppsFlyerLib.sendTrackingWithEvent(context, "Tray Run Scan", "0");
    			} else if (v.getId() == R.id.cachelayout) {
    				FlurryAgent.logEvent(LaunchSourceKeys.trayLaunchCache);
        			launchIntent.putExtra("launchfragment", "launchcleancache");
    				AppsFlyerLib.sendTrackingWithEvent(context, "Tray Clear Cache", "0");
    			} else if (v.getId() == R.id.appslayout){
    				FlurryAgent.logEvent(LaunchSourceKeys.trayLaunchMemory);
        			launchIntent.putExtra("launchfragment", "launchcleanmemory");
    			}
    			context.startActivity(launchIntent);
				break;
		}
	}
	
	/**
	 * Any orientation other than portrait closes the tray; the content keeps the display size read
	 * when it was built.
	 */
	@Override
    protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) 
        {
    		hide();
        } 
	}
	
	/**
	 * The same three keys as in dispatchKeyEvent close the tray here as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
			hide();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN
				&& event.getActionMasked() != MotionEvent.ACTION_UP
				&& event.getActionMasked() != MotionEvent.ACTION_MOVE) {
			event.getAction();
		}
		// All touches are consumed by the tray
	        return true;
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
	}
	
	/**
	 * Animates the memory text from the last shown memoryPercent to newPercent, and MemoryListener
	 * stores each step. Going from 60 to 75 takes the calculateDelay duration for a gap of 15.
	 */
	public void setUsedMemoryPercent(int newPercent) {
		TextView textView = (TextView)findViewById(R.id.memoryusedtext); 
		ValueAnimator valueAnimator = ValueAnimator.ofInt(memoryPercent, newPercent);
		long animTime = MemoryUtils.calculateDelay( Math.abs(memoryPercent - newPercent));
		valueAnimator.setDuration(animTime);  
		valueAnimator.addUpdateListener(new MemoryListener(this, textView));
		valueAnimator.start();
	}
	
}
