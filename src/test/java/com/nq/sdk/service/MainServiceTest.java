/*
 * Drives MainService under Robolectric against a local VendorServer and checks the broadcasts,
 * notifications and alarms it produces for watched downloads, newly installed apps, browser
 * history, the task-8 alarm, Wi-Fi joins and account protection. Each test begins from Host.reset
 * with a fresh server whose base address Host is pointed at. start builds and creates the service
 * and keeps its controller, so later commands go through that controller and tearDown can destroy
 * it. Results are read back from the application's recorded broadcast intents through sent,
 * filtered by NQActions value, and statuses pulls the notify types out of one of those actions.
 */
package com.nq.sdk.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.FileObserver;
import android.text.SpannableString;

import com.nq.Host;
import com.nq.optimizemyandroid.R;
import com.nq.sdk.broadcast.NQActions;
import com.nq.sdk.broadcast.NQBroadcastConstants;
import com.nq.sdk.broadcast.NotificationStatus;
import com.nq.sdk.common.util.ScanAlarmScheduler;
import com.nq.sdk.protection.db.ProtectionDataManager;
import com.nq.sdk.protection.model.ProtectCategory;
import com.nq.sdk.scan.ScanCommon;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.bean.VirusItem;
import com.nq.sdk.scan.impl.FileWatcher;
import com.nq.sdk.net.wifi.WifiReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.PhoneStoresProvider;
import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
	/**
	 * Created anew for every test; its commands list records each request the app makes, in
	 * arrival order, which the URL test inspects.
	 */
	private VendorServer server;
	/**
	 * Stays null until start runs, so tearDown destroys a service only in tests that created one.
	 */
	private ServiceController<MainService> service;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// Port 0 lets the system choose an unused port; base then reads the port actually bound.
		server = new VendorServer(0);
		Host.useServer(server.base());
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		// Runs whether or not a service was started, so each test's server is shut down before the
		// next one starts.
		server.stop();
	}

	private MainService start() {
		// create runs only onCreate; commands are delivered later through this same controller, as
		// fire and connect do.
		service = Robolectric.buildService(MainService.class).create();
		return service.get();
	}

	/** Broadcasts sent so far with the action. */
	private static List<Intent> sent(NQActions action) {
		List<Intent> found = new ArrayList<Intent>();
		// Scans every broadcast the app has sent in this test, so repeats of an action are all
		// counted, and an action never sent yields an empty list.
		for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
			if (action.toString().equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	@Test
	public void realTimeProtectionReportsAFileWrittenIntoTheDownloadFolder() throws Exception {
		File downloads = new File(ScanCommon.downloadDir);
		downloads.mkdirs();
		File clean = new File(downloads, "notes.txt");
		write(clean, "nothing");
		File infected = new File(downloads, "game.apk");
		// Only this file carries Host.EICAR, after a short prefix; notes.txt is plain text, so the
		// test expects exactly one danger report.
		write(infected, "apk " + Host.EICAR);
		start();
		// Needs start to have run first, since the watcher list is read from the monitor that the
		// service sets up.
		FileWatcher watcher = watcher();
		// The kernel reports a finished write; Robolectric's file observer does not, and the
		// files are written before watching starts so that its later change events do not cancel the scans.
		watcher.onEvent(FileObserver.CLOSE_WRITE, clean.getPath());
		watcher.onEvent(FileObserver.CLOSE_WRITE, infected.getPath());
		// Runs main-looper tasks due within the next eleven seconds of looper time, so work the
		// watcher posts with a delay gets to run.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		Host.runUntil(() -> !sent(NQActions.NQACTION_FILE_IS_DANGER).isEmpty());
		// Leaves time for a second, late report to arrive, so the size check below would also
		// catch a report raised for notes.txt.
		Thread.sleep(2500);

		List<Intent> reports = sent(NQActions.NQACTION_FILE_IS_DANGER);
		assertEquals(1, reports.size());
		// The report carries a ScanResultItem, and its fullPath must name game.apk rather than
		// notes.txt.
		ScanResultItem threat = (ScanResultItem) reports.get(0).getSerializableExtra(NQBroadcastConstants.KEY_VIRUSITEM);
		assertEquals(infected.getPath(), threat.fullPath);
	}

	/**
	 * Reads RealtimeMonitor's static monitor field, then that object's private watchers list, by
	 * reflection, and returns the first entry; if the list is empty, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private static FileWatcher watcher() throws Exception {
		Field monitor = Class.forName("com.nq.sdk.scan.impl.RealtimeMonitor").getDeclaredField("monitor");
		monitor.setAccessible(true);
		Object manager = monitor.get(null);
		Field watchers = manager.getClass().getDeclaredField("watchers");
		watchers.setAccessible(true);
		return ((List<FileWatcher>) watchers.get(manager)).get(0);
	}

	/**
	 * Overwrites the file with the UTF-8 bytes of content.
	 */
	private static void write(File file, String content) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void newAppsAreScannedAndReported() throws Exception {
		start();
		Host.installApp("com.example.bad", "Bad", Host.EICAR);
		PackageInfo good = Host.installApp("com.example.good", "Good", "clean");
		// A label with styling is named by its text.
		good.applicationInfo.nonLocalizedLabel = new SpannableString("Good");
		// installPackage is called again with the changed PackageInfo, so the package manager
		// holds the styled label.
		shadowOf(Host.app().getPackageManager()).installPackage(good);
		// Each install is announced with a package: URI whose scheme-specific part is the package
		// name.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bad")));
		Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.good")));
		// Waits for both outcomes together: one danger broadcast for the bad app and one scan
		// broadcast for the good app.
		Host.runUntil(() -> sent(NQActions.NQACTION_NEW_APP_IS_DANGER).size() == 1
				&& sent(NQActions.NQACTION_SCAN_NEW_INSTALLED_APP).size() == 1);

		VirusItem danger = (VirusItem) sent(NQActions.NQACTION_NEW_APP_IS_DANGER).get(0)
				.getSerializableExtra(NQBroadcastConstants.KEY_VIRUSITEM);
		assertEquals("com.example.bad", danger.packageName);
		assertEquals("com.example.good",
				sent(NQActions.NQACTION_SCAN_NEW_INSTALLED_APP).get(0).getStringExtra(NQBroadcastConstants.KEY_PACKAGENAME));
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 10004 is waited for on its own; its text must be the no-threats string
		// formatted with the label Good.
		Host.runUntil(() -> shadowOf(notifications).getNotification(10004) != null);
		assertEquals(Host.app().getString(R.string.ms_notification_no_threats, "Good"),
				shadowOf(shadowOf(notifications).getNotification(10004)).getContentText().toString());
	}

	@Test
	public void safeBrowsingReportsAListedUrlFromTheBrowserHistory() throws Exception {
		// The .browser suffix makes PhoneStoresProvider store rows in its history table, and the
		// provider is registered before the service is created.
		Robolectric.setupContentProvider(PhoneStoresProvider.class, "com.android.chrome.browser");
		start();
		// After five milliseconds, each visit's date, one millisecond before its insert, is later
		// than the moment start returned; for example, start at t and insert at t+5 give a date of
		// t+4.
		Thread.sleep(5);
		visit("http://www.example.org/");
		visit("http://phishing.example.com/login");
		Host.runUntil(() -> !sent(NQActions.NQACTION_UNSAFE_URL).isEmpty());
		Thread.sleep(300);
		Host.runUntil(() -> true);

		List<Intent> unsafe = sent(NQActions.NQACTION_UNSAFE_URL);
		// Only one of the two visits may be reported, and the server must have been asked about
		// the first URL.
		assertEquals(1, unsafe.size());
		assertTrue(server.commands.contains("urlcheck http://www.example.org/"));
	}

	private void visit(String url) throws Exception {
		ContentValues row = new ContentValues();
		row.put("url", url);
		row.put("date", System.currentTimeMillis() - 1);
		Host.app().getContentResolver().insert(Uri.parse("content://com.android.chrome.browser/history"), row);
		Host.runUntil(() -> server.commands.toString().contains(url) || true);
		// Half a second, then the main looper is drained, so work caused by this row can finish
		// before the next visit is inserted.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the command the alarm for a task would start the service with. */
	private void fire(int task) {
		// Replays the intent saved in the alarm's PendingIntent as a start command with start id
		// 2; start must have run first, because service is the controller used.
		service.withIntent(shadowOf(Host.alarmFor(task).operation).getSavedIntent()).startCommand(0, 2);
	}

	@Test
	public void thePeriodicScanAlarmScansReportsAndArmsTheNextOne() throws Exception {
		Host.installApp("com.example.bad", "Bad", Host.EICAR);
		start();
		// Creating the service arms the task-8 alarm, which must fall more than six days after
		// now.
		long first = Host.alarmFor(8).triggerAtTime;
		assertTrue(first > System.currentTimeMillis() + TimeUnit.DAYS.toMillis(6));

		fire(8);
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for any active notification; the assertions below then read the first one as the
		// scan result.
		Host.runUntil(() -> notifications.getActiveNotifications().length > 0);

		Intent complete = sent(NQActions.NQACTION_SCHEDULESCAN_COMPLETE).get(0);
		// The single app installed with Host.EICAR yields a virus list of size one.
		assertEquals(1, ((List<?>) complete.getSerializableExtra(NQBroadcastConstants.KEY_VIRUS_LIST)).size());
		assertEquals("Scan Schedule Completed Virus Detected",
				shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText().toString());
		// After the scan the alarm is armed again, still more than six days after the current
		// time.
		assertTrue(Host.alarmFor(8).triggerAtTime > System.currentTimeMillis() + TimeUnit.DAYS.toMillis(6));
	}

	@Test
	public void aPeriodicScanWhoseCloudStepFailsIsReportedAsCancelled() throws Exception {
		// Replaces the address set in setUp with localhost port 1, so the app's requests go to a
		// port where no server is expected.
		Host.useServer("http://127.0.0.1:1");
		start();
		fire(8);
		Host.runUntil(() -> statuses().contains(NotificationStatus.REGULAR_SCAN_CANCEL));
		// The cancel status must appear, and no completion broadcast may have been sent.
		assertTrue(sent(NQActions.NQACTION_SCHEDULESCAN_COMPLETE).isEmpty());
	}

	private static List<Object> statuses() {
		List<Object> found = new ArrayList<Object>();
		for (Intent intent : sent(NQActions.NQACTION_NOTIFICATION)) {
			found.add(intent.getSerializableExtra(NQBroadcastConstants.KEY_NOTIFY_TYPE));
		}
		return found;
	}

	/** Joins the network, as the system tells the app, and runs the service command that follows. */
	private void connect(String capabilities) throws Exception {
		WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
		ScanResult network = new ScanResult();
		network.SSID = "Cafe";
		network.BSSID = "00:11:22:33:44:55";
		network.capabilities = capabilities;
		// The scan result and the connection info share the SSID and BSSID, so the joined network
		// can be matched to its capabilities string.
		shadowOf(wifi).setScanResults(Collections.singletonList(network));
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setSSID("Cafe");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true,
				NetworkInfo.State.CONNECTED);
		// Cleared so that the next started service read below is the one this broadcast caused.
		shadowOf(Host.app()).clearStartedServices();
		Host.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		ShadowLooper.idleMainLooper();
		Intent command = shadowOf(Host.app()).getNextStartedService();
		// The receiver must start the service with command 33, which is then run through the
		// controller with start id 3.
		assertEquals(33, command.getIntExtra("command", 0));
		service.withIntent(command).startCommand(0, 3);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void joiningAnOpenWifiNetworkIsReportedAndASecuredOneIsNot() throws Exception {
		start();
		// A WPA2-PSK string must give no unsafe-Wi-Fi broadcast; the later [ESS]-only string, with
		// no security type, must give one naming Cafe.
		connect("[WPA2-PSK-CCMP][ESS]");
		assertTrue(sent(NQActions.NQACTION_UNSAFE_WIFI).isEmpty());

		connect("[ESS]");
		Host.runUntil(() -> !sent(NQActions.NQACTION_UNSAFE_WIFI).isEmpty());
		assertTrue(sent(NQActions.NQACTION_UNSAFE_WIFI).get(0).getStringExtra(NQBroadcastConstants.KEY_WIFI_SSID)
				.contains("Cafe"));
	}

	/** The user opens the app. */
	private static void open(String packageName) throws Exception {
		Host.runApps(packageName);
		Host.bringToFront(packageName);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void accountProtectionIsRefusedWithoutMembership() throws Exception {
		Host.installApp("com.example.bank", "Bank", "clean");
		start();
		// Stored as a finance-category app after the service starts; VendorServer always answers
		// isMember="N", so opening the app must not bring the running status.
		ProtectionDataManager.getInstance(Host.app()).insertApp("com.example.bank", ProtectCategory.TYPE_FINANCE, 0, 1, 0);
		Thread.sleep(300);
		open("com.example.bank");
		assertFalse(statuses().contains(NotificationStatus.ACCOUNT_PROTECTION_RUNNING));
	}
}
