/*
 * Drives ScanManager's scanning features under Robolectric: quick, full and custom scans, checks
 * of a single file or app, fixing threats, the periodic scan interval, leak fixes, virus news,
 * scan logs, and applying a signature update. Test apps and files contain Host.EICAR, a
 * SECURITY-TEST-SIGNATURE text the engine matches, or clean text. ScanEvents records each callback
 * as a log line such as "item 2 <package> <virus name>", plus the results and a final status.
 * Nothing here calls Host.useServer, and the quick scan's cloud step ends with ERR_CLOUD_FAILURE.
 */
package com.nq.sdk.scan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.jallaren.antivirus.antiexploit.ussd.BlockNotification;
import com.jallaren.datetime.DateUtils;
import com.nq.Host;
import com.nq.ScanEvents;
import com.nq.sdk.ScanManager;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.scan.bean.ProtectionLog;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.bean.ScanResultStatus;
import com.nq.sdk.scan.bean.VirusItem;
import com.nq.sdk.scan.i.IFixThreatsCallback;
import com.nq.sdk.scan.impl.ScanController;
import com.nq.sdk.scan.impl.ScanLogManager;
import com.nq.sdk.scan.leak.EnumAntiLeak;
import com.nq.sdk.scan.virusbroadcast.VirusBroadcastInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	@Test
	public void quickScanFindsTheInfectedAppAndStoresIt() throws Exception {
		// The signature sits between other text, so the match must be found inside the content.
		Host.installApp("com.example.bad", "Bad", "header " + Host.EICAR + " trailer");
		Host.installApp("com.example.good", "Good", "nothing to see");
		final ScanEvents events = new ScanEvents();

		ScanManager.getInstance(Host.app()).quickScan(null, events);
		Host.runUntil(() -> events.status != null);

		// The log starts with begin and then local. Each app gets an item line of type 2, with its
		// virus name or null when clean.
		assertEquals("begin", events.log.get(0));
		assertEquals("local", events.log.get(1));
		assertEquals(true, events.log.contains("item 2 com.example.bad EICAR-Test-File"));
		assertEquals(true, events.log.contains("item 2 com.example.good null"));
		// The cloud end entry comes second to last. The scan's status is the cloud failure, yet
		// the local hit is still reported and stored.
		assertEquals("cloud end " + ScanResultStatus.ERR_CLOUD_FAILURE, events.log.get(events.log.size() - 2));
		assertEquals(ScanResultStatus.ERR_CLOUD_FAILURE, events.status);
		assertEquals(1, events.results.size());
		assertEquals("com.example.bad", events.results.get(0).packageName);
		List stored = ScanManager.getThreatItemList(Host.app());
		assertEquals(1, stored.size());
		assertEquals("EICAR-Test-File", ((ScanResultItem) stored.get(0)).virusName);
		// scanApp returns null for an app with no match.
		assertNull(ScanManager.getInstance(Host.app()).scanApp("com.example.good"));
	}

	@Test
	public void fullScanAlsoCoversExternalStorageAndCustomScanAFolder() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// The full scan also reaches external storage, where files are type 1 and are named by
		// file name in the log.
		writeFile(new File(storage, "Download/eicar.com"), "text " + Host.EICAR);
		writeFile(new File(storage, "notes.txt"), "plain notes");
		ScanEvents full = new ScanEvents();
		ScanManager.getInstance(Host.app()).fullScan(null, full);
		Host.runUntil(() -> full.status != null);
		assertEquals(true, full.log.contains("item 1 eicar.com EICAR-Test-File"));
		assertEquals(true, full.log.contains("item 1 notes.txt null"));
		assertEquals(1, full.results.size());
		assertEquals(1, full.results.get(0).type);

		File folder = new File(Host.app().getCacheDir(), "custom");
		// The signature file sits in a subfolder, so finding it shows the custom scan descends
		// into folders.
		writeFile(new File(folder, "deep/spy.bin"), "SECURITY-TEST-SIGNATURE-PRIVACY-SPY");
		ScanEvents custom = new ScanEvents();
		ScanManager.getInstance(Host.app()).customScan(folder.getPath(), custom);
		Host.runUntil(() -> custom.status != null);
		// A folder scan does not ask the cloud.
		assertEquals(ScanResultStatus.COMPLETE, custom.status);
		assertEquals(false, custom.log.contains("cloud"));
		assertEquals("a.privacy.TestSpy", custom.results.get(0).virusName);
		// The detail text equals the part of the virus name after its last dot.
		assertEquals("TestSpy", custom.results.get(0).virusDetailDesc);
	}

	@Test
	public void stoppedScanEndsCancelled() throws Exception {
		for (int i = 0; i < 5; i++) {
			Host.installApp("com.example.app" + i, "App " + i, "clean " + i);
		}
		final ScanEvents events = new ScanEvents() {
			@Override
			public void onLocalScanItem(int state, int type, String path, String virusName, String pkg, VirusItem item) {
				super.onLocalScanItem(state, type, path, virusName, pkg, item);
				ScanManager.getInstance(Host.app()).stopScan();
			}
		};
		ScanManager.getInstance(Host.app()).quickScan(null, events);
		Host.runUntil(() -> events.status != null);
		assertEquals(ScanResultStatus.CANCELLED, events.status);
		assertEquals(1, events.scanned);
		assertEquals(false, events.log.contains("cloud"));
	}

	@Test
	public void checksOneFileAndOneApp() throws Exception {
		ScanManager scanManager = ScanManager.getInstance(Host.app());
		assertEquals("EICAR-Test-File", scanManager.scanFile(Host.file("a.txt", Host.EICAR).getPath()).virusName);
		assertNull(scanManager.scanFile(Host.file("b.txt", "clean").getPath()));
		// A missing file gives null, the same as a clean one.
		assertNull(scanManager.scanFile("/no/such/file"));
		Host.installApp("com.example.sms", "Sms", "SECURITY-TEST-SIGNATURE-EXPENSE-SMS");
		VirusItem threat = scanManager.scanApp("com.example.sms");
		assertEquals("a.expense.TestSms", threat.virusName);
		// programName is filled from the installed app's label.
		assertEquals("Sms", threat.programName);
		assertNull(scanManager.scanApp("com.example.notinstalled"));
	}

	@Test
	public void fixAllThreatsDeletesTheFileAndOpensTheAppUninstall() throws Exception {
		Host.installApp("com.example.bad", "Bad", Host.EICAR);
		File file = Host.file("bad.bin", Host.EICAR);
		ScanManager scanManager = ScanManager.getInstance(Host.app());
		scanManager.scanApp("com.example.bad");
		scanManager.scanFile(file.getPath());
		List threats = ScanManager.getThreatItemList(Host.app());
		// One threat for the app and one for the file, and both count as unhandled.
		assertEquals(2, threats.size());
		assertEquals(true, ScanManager.isExistUnhandledEvents(Host.app()));
		assertEquals(2, ScanManager.filterUnHandledEventList(Host.app(), threats).size());

		// A real activity is built because fixing an app threat starts the uninstall screen from
		// it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> fixes = new CopyOnWriteArrayList<String>();
		ScanManager.fixAllThreats(activity, threats, new IFixThreatsCallback() {
			public boolean isCanceled() {
				return false;
			}

			public void onFixStart() {
			}

			public void onStartFixItem(ScanResultItem item) {
			}

			public void onEndFixItem(ScanResultItem item, int code) {
				fixes.add(item.type + ":" + code);
			}

			public void onFixEnd(int code) {
				fixes.add("end " + code);
			}
		});
		Host.runUntil(() -> fixes.contains("end 0"));
		// The file (type 1) is fixed with 0 and deleted. The app (type 2) ends with -3 and instead
		// opens ACTION_DELETE for package:com.example.bad, and the whole run still ends with 0.
		assertEquals(true, fixes.contains("1:0") && fixes.contains("2:-3"));
		assertEquals(false, file.exists());
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.bad", uninstall.getDataString());
	}

	@Test
	public void scanIntervalSetsTheNextPeriodicScan() throws Exception {
		// The default interval is 7. Setting 3 moves the next periodic scan to three days ahead,
		// compared through the day digits, the first 8 characters.
		assertEquals(7, ScanManager.getScheduleScanInterval(Host.app()));
		ScanManager.setScheduleScanInterval(Host.app(), 3);
		assertEquals(3, ScanManager.getScheduleScanInterval(Host.app()));
		Calendar inThreeDays = Calendar.getInstance();
		inThreeDays.add(Calendar.DAY_OF_YEAR, 3);
		assertEquals(DateUtils.formatCompactTime(inThreeDays).substring(0, 8),
				com.nq.sdk.common.util.ScanSettings.getNextPeriodScanTime(Host.app()).substring(0, 8));
		// An interval of 0 clears the next scan time to an empty string.
		ScanManager.setScheduleScanInterval(Host.app(), 0);
		assertEquals(0, ScanManager.getScheduleScanInterval(Host.app()));
		assertEquals("", com.nq.sdk.common.util.ScanSettings.getNextPeriodScanTime(Host.app()));
	}

	@Test
	public void fixingTheUssdLeakEnablesItsBlockerAndCounts() throws Exception {
		ScanManager scanManager = ScanManager.getInstance(Host.app());
		// Two leaks start unfixed and show as two unhandled events.
		assertEquals(2, scanManager.getAllLeakCount());
		assertEquals(2, scanManager.getUnfixedLeakCount());
		assertEquals(2, ScanManager.getUnHandledEventList(Host.app()).size());
		scanManager.fixLeak(EnumAntiLeak.USSD);
		assertEquals(true, scanManager.isLeakFixed(EnumAntiLeak.USSD));
		assertEquals(false, scanManager.isLeakFixed(EnumAntiLeak.PHISHING_401));
		assertEquals(1, scanManager.getFixedLeakCount());
		assertEquals(1, scanManager.getUnfixedLeakCount());
		// Fixing USSD enables the BlockNotification component.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, Host.app().getPackageManager().getComponentEnabledSetting(
				new ComponentName(Host.app(), BlockNotification.class)));
	}

	@Test
	public void virusNewsIsListedAndMarkedRead() throws Exception {
		ContentValues news = new ContentValues();
		news.put("vfName", "a.privacy.NewSpy");
		news.put("Type", "Trojan");
		news.put("Alias", "NewSpy");
		news.put("Desc", "Reads messages");
		news.put("WapUrl", "http://news.example.com/newspy");
		// The entry is stored under keys such as vfName, Type and Alias.
		CommonMethod.saveVirusBroadcast(Host.app(), news);
		List list = ScanManager.getVirusBroadcastInfoList(Host.app(), 10, false);
		assertEquals(1, list.size());
		VirusBroadcastInfo info = (VirusBroadcastInfo) list.get(0);
		assertEquals("a.privacy.NewSpy", info.getVirusName());
		ScanManager.setVirusBroadcastInfoRead(Host.app(), info.getActivityId());
		// With false, read entries are left out, so marking the item read empties the list. With
		// true it is listed again, marked read.
		assertEquals(0, ScanManager.getVirusBroadcastInfoList(Host.app(), 10, false).size());
		assertEquals(true, ((VirusBroadcastInfo) ScanManager.getVirusBroadcastInfoList(Host.app(), 10, true).get(0)).isRead());
	}

	@Test
	public void scanLogsKeepEachScanAndThreatUntilCleared() throws Exception {
		Host.installApp("com.example.bad", "Bad", Host.EICAR);
		ScanEvents events = new ScanEvents();
		ScanManager.getInstance(Host.app()).quickScan(null, events);
		Host.runUntil(() -> events.status != null);
		// One quick scan adds one operation log entry.
		assertEquals(1, ScanManager.getOperationLogList(Host.app()).size());
		// A threat log line ends with the package and the virus name, separated by a tab.
		assertEquals(true, ((String) ScanManager.getThreatLogList(Host.app()).get(0)).endsWith("com.example.bad\tEICAR-Test-File"));
		ProtectionLog summary = ScanManager.getProtectionLogInfo(Host.app());
		assertEquals(1, summary.scanCount);
		assertEquals(1, summary.threatCount);
		// Clearing THREAT_LOG leaves the operation log as it was.
		ScanManager.clearLog(Host.app(), ScanLogManager.THREAT_LOG);
		assertEquals(0, ScanManager.getThreatLogList(Host.app()).size());
		assertEquals(1, ScanManager.getOperationLogList(Host.app()).size());
	}

	@Test
	public void bundledDatabaseIsExpiredUntilAnUpdateIsApplied() throws Exception {
		assertEquals("20261201", ScanManager.getVirusDBVersion(Host.app()));
		assertEquals(true, ScanManager.isVirusDBExpired(Host.app()));
		String path = Host.file("spy.bin", "SECURITY-TEST-SIGNATURE-REMOTE-UPDATE").getPath();
		ScanController controller = ScanController.getInstance(Host.app());
		assertNull(controller.findResult(path));
		// A missing update file returns -1 and keeps the bundled version.
		assertEquals(-1, controller.updateVirusDB(null, "/no/such/update", "20261205"));
		assertEquals("20261201", ScanManager.getVirusDBVersion(Host.app()));

		// An update line holds tab-separated fields ending in the hex of the signature bytes. %x
		// of a positive BigInteger drops leading zeros, which is harmless here because the first
		// byte, 'S', is 0x53.
		File update = Host.file("update.dat", "a.remote.UpdateTest\tremote\tUpdateTest\t"
				+ String.format("%x", new BigInteger(1, "SECURITY-TEST-SIGNATURE-REMOTE-UPDATE".getBytes("UTF-8"))) + "\n");
		assertEquals(0, controller.updateVirusDB(null, update.getPath(), "20261210"));
		assertEquals("a.remote.UpdateTest", controller.findResult(path).virusName);
		assertEquals("20261210", ScanManager.getVirusDBVersion(Host.app()));
		assertEquals(false, ScanManager.isVirusDBExpired(Host.app()));
		// The applied update file is removed afterwards.
		assertEquals(false, update.exists());
	}

	private static void writeFile(File file, String content) throws Exception {
		// Missing parent folders such as Download or deep are created first, so nested paths can
		// be written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}
}
