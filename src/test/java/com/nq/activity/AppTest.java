/*
 * End-to-end tests that drive the app's activities, services and receivers under Robolectric. Each
 * test starts from Host.reset on a device with 4000 MiB of memory, 1000 MiB of it free. It fills
 * in preferences and fake apps through Host, launches screens, clicks or swipes, then idles the
 * main looper or waits with Host.runUntil before checking views, preferences, started activities,
 * services and notifications. Tests that need the network start a local VendorServer, point the
 * app at it and stop it in finally.
 */
package com.nq.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nq.Host;
import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;
import com.nq.sdk.broadcast.NotificationHelper;
import com.nq.sdk.scan.bean.BrowseItem;
import com.nq.sdk.scan.bean.VirusItem;
import com.nq.sdk.scan.impl.ScanSettings;
import com.nq.sdk.service.MainService;
import com.nq.virusscan.AppUninstallReceiver;
import com.nq.virusscan.BrowserMaliciousActivity;
import com.nq.virusscan.MAliciousUrlActivity;
import com.nq.virusscan.NQScanService;
import com.nq.virusscan.NQVirusDBUpdateService;
import com.nq.virusscan.NotificationDangerApp;
import com.nq.virusscan.VirusScanList;
import com.nq.windowtray.OptimizerTrayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every other step, since the singletons it clears would otherwise carry over
		// the previous test's state.
		Host.reset();
		// With running already true, a screen-on broadcast does not make ScreenStateReceiver start
		// the tray checks.
		OptimizerTrayService.running = true;
		// 3000 of 4000 MiB are in use, which the home card shows as 75%.
		Host.setMemory(4000L << 20, 1000L << 20);
		// This makes start() land on home; the first-run test turns the flag back on.
		AppPreferences.setFirstSignin(Host.app(), false);
	}

	private static HomeLandingPage start(Intent intent) {
		// setup() takes the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(HomeLandingPage.class, intent).setup().get();
	}

	private static HomeLandingPage start() {
		return start(new Intent(Host.app(), HomeLandingPage.class));
	}

	private static CardsFragment cards(HomeLandingPage page) {
		// The home cards live in the fragment tagged "cards".
		return (CardsFragment) page.getSupportFragmentManager().findFragmentByTag("cards");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Looks up the row first, since different rows reuse the same child ids.
	 */
	private static String text(View root, int row, int id) {
		return text(root.findViewById(row), id);
	}

	private static Intent nextActivity() {
		// Robolectric queues started activities; each call takes the next one, or null when none
		// is left.
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	@Test
	public void theStartShowsTheHomeCardsWithThePhonesFigures() throws Exception {
		Host.installApp("com.example.maps", "Maps", "clean");
		// 2 << 20 bytes is 2 MiB, which the card shows as "2" with "MB".
		Host.setAppCache("com.example.maps", 2 << 20);
		AppPreferences.setLastScanDate(Host.app(), System.currentTimeMillis());
		// Stored entries have the form "package;virus name".
		AppPreferences.setVirusAppList(Host.app(), new HashSet<String>(Collections.singleton("com.example.bad;Trojan")));
		AppPreferences.setDatabaseUpdateStatus(Host.app(), "Up to date");
		AppPreferences.setProtectedCallCount(Host.app(), 2);
		AppPreferences.setCallProtectionSwitch(Host.app(), false);
		AppPreferences.setProtectedBrowsingSessionCount(Host.app(), 3);

		CardsFragment home = cards(start());
		// The cache figure appears after the first layout, so the test waits for it.
		Host.runUntil(() -> "2".equals(text(home.optimizeCard, R.id.optimize_cache_layout, R.id.textview_left)));
		assertEquals("MB", text(home.optimizeCard, R.id.optimize_cache_layout, R.id.memoryUnit));
		assertEquals("75%", text(home.optimizeCard, R.id.optimize_memory_layout, R.id.textview_left));
		assertEquals(Host.app().getString(R.string.Scan_Complete_Problemsfound),
				text(home.securityCard, R.id.scanrow1, R.id.textViewHeading));
		assertEquals("Up to date", text(home.securityCard, R.id.scanrow4, R.id.textViewSubheading));
		assertEquals("2", text(home.callProtectionCard, R.id.textview_left));
		assertFalse(((ToggleButton) home.callProtectionCard.findViewById(R.id.toglebutton)).isChecked());
		assertEquals("3", text(home.browsingCard, R.id.textview_left));
		// Safe browsing is not set in this test, so this checks its default.
		assertTrue(((ToggleButton) home.browsingCard.findViewById(R.id.toglebutton)).isChecked());
	}

	@Test
	public void theWeeklyDatabaseUpdateIsScheduledOnceAndAPaidUpdateIsAnnounced() throws Exception {
		start();
		// A second start must not add a second alarm.
		start();
		AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// The test starts the alarm's intent itself instead of waiting for the alarm to fire.
		Intent update = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(NQVirusDBUpdateService.class.getName(), update.getComponent().getClassName());

		VendorServer server = new VendorServer(0);
		try {
			server.paid = true;
			Host.useServer(server.base());
			Robolectric.buildService(NQVirusDBUpdateService.class, update).create().startCommand(0, 1);
			NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
			// 10002 is the update notification's id; the update finishes later, so the test waits
			// for it.
			Host.runUntil(() -> shadowOf(notifications).getNotification(10002) != null);
			assertEquals(Host.app().getString(R.string.VirusDatabaseupdatesuccess),
					shadowOf(shadowOf(notifications).getNotification(10002)).getContentText().toString());
		} finally {
			// The server is stopped even when an assertion fails, so it does not outlive the test.
			server.stop();
		}
	}

	@Test
	public void theFirstRunShowsThreeWelcomePagesAndThenHome() {
		AppPreferences.setFirstSignin(Host.app(), true);
		start();
		Intent welcome = nextActivity();
		assertEquals(WelcomeScreensActivity.class.getName(), welcome.getComponent().getClassName());
		ActivityController<WelcomeScreensActivity> controller = Robolectric.buildActivity(WelcomeScreensActivity.class, welcome);
		// Turning the phone makes the pages again from their saved state.
		WelcomeScreensActivity pages = controller.setup().recreate().get();
		// All three pages survive the recreation, and the first page shows the main description.
		assertEquals(3, ((ViewPager) pages.findViewById(R.id.welcomepager)).getAdapter().getCount());
		assertEquals(Host.app().getString(R.string.welcomescreendesc_main), text(pages.findViewById(R.id.welcomepager), R.id.contentview));
		pages.findViewById(R.id.welcomedone).performClick();
		assertTrue(pages.isFinishing());

		// Pressing done cleared the first-run flag, so home starts no welcome screen.
		start();
		assertNull(nextActivity());
	}

	/** Lets the dashboard's bind reach the scan service, as Android would. */
	private static void serveScans() {
		NQScanService service = Robolectric.buildService(NQScanService.class).create().get();
		// Robolectric does not reach a service on bind by itself. This hands the service's binder
		// to any bind for NQScanService, so it must come before the dashboard opens.
		shadowOf(Host.app()).setComponentNameAndServiceForBindService(new ComponentName(Host.app(), NQScanService.class),
				service.onBind(null));
	}

	private static View openDashboard() {
		HomeLandingPage page = start();
		// The security card's left button opens the dashboard; idling lets that screen change run.
		cards(page).securityCard.findViewById(R.id.leftbutton).performClick();
		ShadowLooper.idleMainLooper();
		// Returns the root view, so views anywhere on the screen can be found.
		return page.findViewById(R.id.scanroot).getRootView();
	}

	@Test
	public void theSecurityCardRunsAScanThatEndsWithTheSummaryAndStoredResults() throws Exception {
		// The EICAR text gets Bad flagged; Good's "clean" text does not.
		Host.installApp("com.example.bad", "Bad", Host.EICAR);
		Host.installApp("com.example.good", "Good", "clean");
		serveScans();
		View dashboard = openDashboard();
		String scanNow = Host.app().getString(R.string.scan_now);
		// The scan is over once a date is stored and the button reads scan now again; two more
		// seconds let delayed screen updates run.
		Host.runUntil(() -> AppPreferences.getLastScanDate(Host.app()) != 0 && scanNow.equals(text(dashboard, R.id.scannow_oma)));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		assertTrue(AppPreferences.getVirusAppList(Host.app()).iterator().next().toString().startsWith("com.example.bad;"));
		assertEquals("1", text(dashboard, R.id.scanstatusrow_fiveMaliciousstatus, R.id.textview_left));
		// Either app may be the last one shown, so both names are accepted.
		assertTrue(text(dashboard, R.id.scanimage_name).matches("Bad|Good"));
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// 10001 is the scan notification, and tapping it opens home.
		android.app.Notification done = shadowOf(notifications).getNotification(10001);
		assertEquals(Host.app().getString(R.string.scanCompleted), shadowOf(done).getContentText().toString());
		assertEquals(HomeLandingPage.class.getName(),
				shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theDashboardShowsTheStoredAppsAgainWhenItComesBackAndSkipsRemovedOnes() throws Exception {
		Host.installApp("com.example.bad", "Bad", Host.EICAR);
		Host.installApp("com.example.good", "Good", "clean");
		// com.example.deleted is not installed, so each list holds one entry that the dashboard
		// must skip.
		AppPreferences.setVirusAppList(Host.app(), new HashSet<String>(Arrays.asList("com.example.deleted;Trojan", "com.example.bad;Trojan")));
		AppPreferences.setScanAppList(Host.app(), new HashSet<String>(Arrays.asList("com.example.deleted", "com.example.good")));
		HomeLandingPage page = start();
		HomeLandingPage.openScreen(page, HomeLandingPage.LAUNCH_SCANNER);
		ShadowLooper.idleMainLooper();
		HomeLandingPage.openScreen(page, HomeLandingPage.LAUNCH_CLEAN_MEMORY);
		ShadowLooper.idleMainLooper();
		// Going to clean memory and back makes the dashboard show the stored apps again. One icon
		// per row proves that the missing app was skipped and nothing was added twice.
		page.onBackPressed();
		ShadowLooper.idleMainLooper();

		assertEquals(1, ((ViewGroup) page.findViewById(R.id.maliciousapplistlayout).findViewById(R.id.linearLayoutscanicon1)).getChildCount());
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.scanstatusrow_fourIcons).findViewById(R.id.linearLayoutscanicon1)).getChildCount());
	}

	@Test
	public void cancellingAScanStopsItWithoutStoringResults() throws Exception {
		// The scan waits on a package file that is only written once the scan has been cancelled.
		Host.installApp("com.example.slow", "Slow", "");
		File slow = new File(Host.app().getCacheDir(), "com.example.slow.apk");
		slow.delete();
		// mkfifo must be on the machine's path; exit status 0 means the FIFO replaced the package
		// file.
		assertEquals(0, new ProcessBuilder("mkfifo", slow.getPath()).start().waitFor());
		serveScans();
		View dashboard = openDashboard();
		// The cancel label shows that the scan is running and waiting on the FIFO.
		Host.runUntil(() -> Host.app().getString(R.string.scancancel).equals(text(dashboard, R.id.scannow_oma)));

		dashboard.findViewById(R.id.scannow_oma).performClick();
		// Opening a FIFO for writing blocks until a reader opens it; this write lets the blocked
		// read finish after the cancel.
		Thread writer = new Thread(() -> {
			try (FileOutputStream out = new FileOutputStream(slow)) {
				out.write("clean".getBytes());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// A daemon thread, so one left blocked on the open cannot keep the JVM alive.
		writer.setDaemon(true);
		writer.start();
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Host.runUntil(() -> shadowOf(notifications).getNotification(10001) != null && Host.app().getString(
				R.string.scancanceled).equals(shadowOf(shadowOf(notifications).getNotification(10001)).getContentText().toString()));
		// The date is still 0, so the cancelled scan stored nothing.
		assertEquals(0, AppPreferences.getLastScanDate(Host.app()));
		assertEquals(Host.app().getString(R.string.scan_now), text(dashboard, R.id.scannow_oma));
	}

	@Test
	public void theThreatListShowsAThreatsPermissionsUninstallsItAndDropsItOnceRemoved() throws Exception {
		PackageInfo bad = Host.installApp("com.example.bad", "Bad", Host.EICAR);
		bad.requestedPermissions = new String[] { "android.permission.READ_SMS", "android.permission.INTERNET" };
		// Installed again so the package manager reports the two requested permissions.
		shadowOf(Host.app().getPackageManager()).installPackage(bad);
		AppPreferences.setVirusAppList(Host.app(), new HashSet<String>(Collections.singleton("com.example.bad;Trojan")));
		VirusScanList threats = Robolectric.buildActivity(VirusScanList.class).setup().get();
		ListView list = (ListView) threats.findViewById(R.id.newCategoryListView);
		assertEquals(1, list.getAdapter().getCount());

		View row = list.getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// A rightward swipe across the middle of row 0, from x = 5 to 80% of the list's width over
		// 300 ms. On a 480-pixel list, the moves go to 192 and then 384.
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, list.getWidth() * 0.4f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, list.getWidth() * 0.8f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, list.getWidth() * 0.8f, y, 0));
		// One second lets the swipe finish and the dialog open.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bad", text(dialog.getWindow().getDecorView(), R.id.appnameb));
		assertEquals("Trojan", text(dialog.getWindow().getDecorView(), R.id.virusdescription));
		ListView permissions = (ListView) dialog.findViewById(R.id.permissionlist);
		// The two requested permissions give two rows.
		assertEquals(2, permissions.getAdapter().getCount());
		// A row made for a known permission and used again for an unknown one shows the unknown name.
		PermissionInfo readSms = new PermissionInfo();
		readSms.name = "android.permission.READ_SMS";
		readSms.nonLocalizedLabel = "read your text messages";
		shadowOf(Host.app().getPackageManager()).addPermissionInfo(readSms);
		// Row 0 is built after READ_SMS gained a label, then passed as the convertView for row 1,
		// INTERNET, which has no label.
		View reused = permissions.getAdapter().getView(1, permissions.getAdapter().getView(0, null, permissions), permissions);
		assertEquals("android.permission.INTERNET", text(reused, R.id.permissiontitle));
		dialog.findViewById(R.id.deleteButton).performClick();
		Intent uninstall = nextActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.example.bad"), uninstall.getData());

		// The app is removed from the package manager before the broadcasts, so the refresh finds
		// it gone.
		shadowOf(Host.app().getPackageManager()).removePackage("com.example.bad");
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.bad"));
		Host.app().sendBroadcast(removed);
		// Robolectric drops the manifest filter's data scheme, so the system's delivery to the
		// declared receiver is made by name.
		Host.app().sendBroadcast(new Intent(removed).setClass(Host.app(), AppUninstallReceiver.class));
		ShadowLooper.idleMainLooper();
		// The app is gone from both the list on screen and the stored list.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(AppPreferences.getVirusAppList(Host.app()).isEmpty());
	}

	@Test
	public void aDangerousNewAppOpensItsAlertAndPostsANotificationThatOpensItToo() {
		VirusItem threat = new VirusItem();
		threat.packageName = "com.example.bad";
		threat.programName = "Bad";
		threat.virusName = "a.privacy.TestSpy";
		// One call both opens the alert and posts notification 10005.
		NotificationHelper.notifyVirusItems(Host.app(), new ArrayList<VirusItem>(Collections.singletonList(threat)));
		ShadowLooper.idleMainLooper();

		Intent alert = nextActivity();
		assertEquals(NotificationDangerApp.class.getName(), alert.getComponent().getClassName());
		NotificationDangerApp screen = Robolectric.buildActivity(NotificationDangerApp.class, alert).setup().get();
		assertEquals("Bad", text(screen.getWindow().getDecorView(), R.id.appnameb));
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(NotificationDangerApp.class.getName(), shadowOf(shadowOf(notifications).getNotification(10005).contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void anUnsafeUrlOpensTheWarningWhoseCancelLeavesForASafePage() {
		BrowseItem item = new BrowseItem();
		item.setUrl("http://phishing.example.com/login");
		NotificationHelper.sendBrowseItem(Host.app(), item);
		ShadowLooper.idleMainLooper();

		Intent warning = nextActivity();
		assertEquals(BrowserMaliciousActivity.class.getName(), warning.getComponent().getClassName());
		// The one warning counts as one protected session.
		assertEquals(1, AppPreferences.getProtectedBrowsingSessionCount(Host.app()));
		BrowserMaliciousActivity screen = Robolectric.buildActivity(BrowserMaliciousActivity.class, warning).setup().get();
		assertEquals("http://phishing.example.com/login", text(screen.getWindow().getDecorView(), R.id.websites));
		screen.findViewById(R.id.canclebrowsing).performClick();
		// Cancel leaves through a VIEW intent to another page and closes the warning.
		assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aScannedQrCodesUrlIsCheckedAndShown() throws Exception {
		VendorServer server = new VendorServer(0);
		try {
			Host.useServer(server.base());
			// The Application starts the service that turns safe browsing on.
			Robolectric.buildService(MainService.class).create();
			HomeLandingPage page = start();
			cards(page).browsingCard.findViewById(R.id.leftbutton).performClick();
			Intent scanner = nextActivity();
			// The browsing card's left button asks a barcode scanner app for a code, and
			// receiveResult plays back its answer as SCAN_RESULT.
			assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
			shadowOf(page).receiveResult(scanner, android.app.Activity.RESULT_OK,
					new Intent().putExtra("SCAN_RESULT", "http://phishing.example.com/login"));
			Intent[] shown = new Intent[1];
			// A one-slot array is used because a lambda cannot assign a local variable. The test
			// waits until the check of the URL opens a screen.
			Host.runUntil(() -> (shown[0] = nextActivity()) != null);
			assertEquals(MAliciousUrlActivity.class.getName(), shown[0].getComponent().getClassName());
			MAliciousUrlActivity screen = Robolectric.buildActivity(MAliciousUrlActivity.class, shown[0]).setup().get();
			assertEquals("http://phishing.example.com/login", text(screen.getWindow().getDecorView(), R.id.websites));
		} finally {
			server.stop();
		}
	}

	private static View popup() {
		for (View view : Host.windows(Host.app())) {
			// The call popup is the window that holds the recording-apps layout; null is returned
			// when none is shown.
			if (view.findViewById(R.id.recordingappslayout) != null) {
				return view;
			}
		}
		return null;
	}

	private static void ring() {
		// CallProtectionReceiver shows the popup only for the ringing state and only while call
		// protection is on.
		Host.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void anIncomingCallShowsTheAppsThatMayRecordItWhileCallProtectionIsOn() throws Exception {
		PackageInfo recorder = Host.installApp("com.example.recorder", "Recorder", "clean");
		// Permissions that let an app read call state and record audio; the app is installed again
		// with them and then made running.
		recorder.requestedPermissions = new String[] { "android.permission.READ_PHONE_STATE",
				"android.permission.PROCESS_OUTGOING_CALLS", "android.permission.RECORD_AUDIO",
				"android.permission.WRITE_EXTERNAL_STORAGE" };
		shadowOf(Host.app().getPackageManager()).installPackage(recorder);
		Host.runApps("com.example.recorder");
		AppPreferences.setCallProtectionSwitch(Host.app(), false);
		ring();
		assertNull(popup());

		AppPreferences.setCallProtectionSwitch(Host.app(), true);
		ring();
		ViewGroup apps = (ViewGroup) popup().findViewById(R.id.recordingappslayout);
		assertEquals("Recorder", text(apps.getChildAt(0), R.id.runningapptitle));
		// Only the ring with protection on is counted.
		assertEquals(1, AppPreferences.getProtectedCallCount(Host.app()));
	}

	@Test
	public void theTogglesChangeTheSettingsAndTellTheProtections() {
		CardsFragment home = cards(start());
		((ToggleButton) home.browsingCard.findViewById(R.id.toglebutton)).performClick();
		// Turning safe browsing off also turns off web blocking and the realtime monitor.
		assertFalse(AppPreferences.isSafeBrowsingEnabled(Host.app()));
		assertFalse(ScanSettings.getInstance(Host.app()).isWebBlockEnabled());
		assertFalse(ScanSettings.getInstance(Host.app()).isMonitorEnabled());
		boolean blockStopped = false;
		for (Intent sent; (sent = shadowOf(Host.app()).getNextStartedService()) != null;) {
			// Command 2 routes to UrlMonitor.handleBlockCommand in MainService. The loop drains
			// every queued service start, looking for that command with BlockCommand 2.
			blockStopped |= sent.getIntExtra("command", 0) == 2 && sent.getIntExtra("BlockCommand", 0) == 2;
		}
		assertTrue(blockStopped);

		((ToggleButton) home.callProtectionCard.findViewById(R.id.toglebutton)).performClick();
		assertFalse(AppPreferences.isCallProtectionEnabled(Host.app()));

		// The launchfragment extra opens the dashboard directly, and its toggles turn both
		// settings back on.
		View dashboard = start(new Intent(Host.app(), HomeLandingPage.class).putExtra("launchfragment", "launchscanner"))
				.findViewById(R.id.scanroot).getRootView();
		((ToggleButton) dashboard.findViewById(R.id.safe_browsing_togle)).performClick();
		assertTrue(AppPreferences.isSafeBrowsingEnabled(Host.app()));
		assertTrue(ScanSettings.getInstance(Host.app()).isWebBlockEnabled());
		((ToggleButton) dashboard.findViewById(R.id.callprotection_togle)).performClick();
		assertTrue(AppPreferences.isCallProtectionEnabled(Host.app()));
	}

	@Test
	public void theMenuOpensTheEulaAndThePrivacyPage() {
		HomeLandingPage page = start();
		shadowOf(page).clickMenuItem(R.id.action_tos);
		// Each menu item starts a view of a page URL.
		assertEquals("http://www.vendor.example/privacy#EULA", nextActivity().getDataString());
		shadowOf(page).clickMenuItem(R.id.action_privacy);
		assertEquals("http://www.vendor.example/privacy", nextActivity().getDataString());
	}
}
