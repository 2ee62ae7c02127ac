/*
 * Exercises basic SDK pieces under Robolectric: the stored virus-result table, the danger
 * broadcast and what it shows, compact time strings and the scheduler alarms they set, the report
 * of running infected apps, and shell command output handling. Host.reset() runs before every
 * test, and each test then installs its own apps, writes its own files and stores its own rows.
 * The threat helper builds result rows shaped like a native-engine hit, which the tests store and
 * read back through VirusResultDbHelper or CommonMethod.
 */
package com.nq.sdk.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jallaren.datetime.DateUtils;
import com.jallaren.system.ShellCommand;
import com.nq.Host;
import com.nq.preferences.AppPreferences;
import com.nq.sdk.broadcast.NotificationHelper;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.bean.VirusItem;
import com.nq.sdk.scan.resultdb.VirusResultDbHelper;
import com.nq.sdk.schedule.ScheduleTaskManager;
import com.nq.virusscan.NotificationDangerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoundationsTest {

	@Before
	public void setUp() throws Exception {
		// The first assertion of the database test relies on the result table being empty at this
		// point.
		Host.reset();
	}

	/**
	 * The virus name is fixed, and no programName is set. fileSize is read from disk, so a path
	 * with no file behind it, such as /data/app/two.apk, gets File.length() of 0.
	 */
	private static ScanResultItem threat(String packageName, String path, int type) {
		ScanResultItem item = new ScanResultItem();
		item.packageName = packageName;
		item.fullPath = path;
		item.virusName = "a.privacy.TestSpy";
		item.type = type;
		item.isNativeEngineVirus = true;
		item.fileSize = new File(path).length();
		return item;
	}

	@Test
	public void threatRowsAreStoredFoundDeletedAndDroppedWhenTheirAppIsGone() throws Exception {
		assertEquals(0, VirusResultDbHelper.loadVirusResults(Host.app()).size());
		// installApp returns package info whose sourceDir is the installed APK. containsFileSize
		// below expects 1 for this app, the length of its one-character content.
		String apk = Host.installApp("com.example.one", "One", "x").applicationInfo.sourceDir;
		Host.installApp("com.example.two", "Two", "y");
		File file = Host.file("loose.bin", "z");
		ScanResultItem one = threat("com.example.one", apk, 2);
		// The same item is stored twice, to show that a repeat replaces the row instead of adding
		// one.
		VirusResultDbHelper.updateResult(Host.app(), one);
		VirusResultDbHelper.updateResult(Host.app(), one);
		// A cloud result for the same app replaces the row too.
		ScanResultItem cloud = threat("com.example.one", apk, 2);
		cloud.isNativeEngineVirus = false;
		cloud.cloudsecurityDesc = "Listed by the cloud";
		VirusResultDbHelper.updateResult(Host.app(), cloud);
		VirusResultDbHelper.updateResult(Host.app(), threat("com.example.two", "/data/app/two.apk", 2));
		// A loose file has no package, so type 1 and its path identify it.
		VirusResultDbHelper.updateResult(Host.app(), threat(null, file.getPath(), 1));

		// Five updates leave three rows: both repeats and the cloud result for com.example.one
		// share one row, and two and the loose file each have one.
		assertEquals(3, VirusResultDbHelper.loadVirusResults(Host.app()).size());
		assertTrue(VirusResultDbHelper.containsItem(Host.app(), one));
		assertTrue(VirusResultDbHelper.containsFileSize(Host.app(), "com.example.one", 1));

		// Removing the second app and deleting the file makes both of their rows drop out of the
		// next load.
		shadowOf(Host.app().getPackageManager()).deletePackage("com.example.two");
		file.delete();
		List results = VirusResultDbHelper.loadVirusResults(Host.app());
		assertEquals(1, results.size());
		// threat() never sets programName, so the label "One" is filled in from the installed app.
		assertEquals("One", ((ScanResultItem) results.get(0)).programName);

		VirusResultDbHelper.deleteByPackageName(Host.app(), "com.example.one");
		assertEquals(false, VirusResultDbHelper.containsItem(Host.app(), one));
	}

	@Test
	public void dangerBroadcastReachesTheAppsReceiver() throws Exception {
		VirusItem item = new VirusItem();
		item.packageName = "com.example.bad";
		item.programName = "Bad";
		item.virusName = "a.privacy.TestSpy";
		ArrayList<VirusItem> items = new ArrayList<VirusItem>();
		items.add(item);

		NotificationHelper.notifyVirusItems(Host.app(), items);
		// The condition is already true; the checks below rely on the broadcast having been
		// handled by the time this returns.
		Host.runUntil(() -> true);

		// Entries are a package and a text joined by ';'. The text is present even though the item
		// sets no description.
		assertEquals(true, AppPreferences.getVirusAppList(Host.app()).contains("com.example.bad;Steals private data"));
		Intent opened = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(NotificationDangerApp.class.getName(), opened.getComponent().getClassName());
		// The opened screen is told which app through the maliciousapp_packagename extra.
		assertEquals("com.example.bad", opened.getStringExtra("maliciousapp_packagename"));
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Virus detected in Bad",
				shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText().toString());
	}

	@Test
	public void compactTimesCompareInTimeOrderAndArmTheAlarms() throws Exception {
		Calendar first = Calendar.getInstance();
		// The seconds and milliseconds keep their current values, which the compact form leaves
		// out.
		first.set(2026, Calendar.DECEMBER, 9, 8, 5);
		Calendar second = (Calendar) first.clone();
		second.add(Calendar.HOUR_OF_DAY, 3);
		String earlier = DateUtils.formatCompactTime(first);
		// The compact form is 12 digits: a four-digit year, then two digits each for month, day,
		// hour and minute.
		assertEquals("202612090805", earlier);
		// Because the width is fixed and the most significant field comes first, string order
		// matches time order; the time three hours later compares greater.
		assertTrue(earlier.compareTo(DateUtils.formatCompactTime(second)) < 0);
		// Both values are divided by 60000, so only whole minutes are compared, since parsing
		// cannot restore the dropped seconds.
		assertEquals(first.getTimeInMillis() / 60000, DateUtils.parseCompactTime(earlier) / 60000);
		// Bad input gives 0 in every case shown: an empty string, a string of only 10 digits, and
		// an impossible month and day.
		assertEquals(0, DateUtils.parseCompactTime(""));
		assertEquals(0, DateUtils.parseCompactTime("2026120908"));
		assertEquals(0, DateUtils.parseCompactTime("202613990805"));

		Calendar inTwoDays = Calendar.getInstance();
		inTwoDays.add(Calendar.DAY_OF_YEAR, 2);
		String next = DateUtils.formatCompactTime(inTwoDays);
		// The next periodic scan is stored two days ahead, so start() must arm alarm 8 for exactly
		// that parsed moment.
		NQSPFManager.initInstance(Host.app()).jallarenPrefs.putString(EnumJallaRen.next_period_scan_time, next);
		ScheduleTaskManager.getInstance(Host.app()).start();
		assertEquals(DateUtils.parseCompactTime(next), Host.alarmFor(8).triggerAtTime);
	}

	@Test
	public void runningVirusAppsAreAllReported() throws Exception {
		for (String name : new String[] { "com.example.one", "com.example.two", "com.example.clean" }) {
			String apk = Host.installApp(name, name, "x").applicationInfo.sourceDir;
			// Only the two apps not ending in "clean" get a stored threat row, so with all three
			// running the report holds 2.
			if (!name.endsWith("clean")) {
				VirusResultDbHelper.updateResult(Host.app(), threat(name, apk, 2));
			}
		}
		Host.runApps("com.example.one", "com.example.two", "com.example.clean");
		assertEquals(2, CommonMethod.getVirusApps(Host.app()).size());
	}

	/**
	 * The timeout makes a hang fail the test instead of stalling the run.
	 */
	@Test(timeout = 60000)
	public void shellCommandEndsAfterMoreOutputThanThePipeHolds() throws Exception {
		// seq prints 1,288,895 bytes for 1 to 200000, for example 700,007 of them for the 100001
		// seven-character lines from 100000 up. That is far beyond a usual pipe buffer, so the
		// command only ends if its output is drained while it runs.
		assertEquals(0, ShellCommand.runAsNonRoot("seq 1 200000"));
	}
}
