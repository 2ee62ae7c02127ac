/*
 * Tests OptimizerTrayService under Robolectric. setUp fixes the memory figures, installs a home
 * app and three running apps, gives Maps a cache and registers com.example.home as the launcher;
 * each test then starts the service from the start intent the application queued. The first test
 * follows the handle from hiding over another app to showing on the home screen, then opens the
 * panel and checks its figures, rotating tips, app killing and tile launches. The second checks
 * the low-memory notification and that it is not posted again once the service is destroyed.
 */
package com.nq.windowtray;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nq.Host;
import com.nq.ShadowDeviceActivityManager;
import com.nq.activity.HomeLandingPage;
import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrayTest {
	private ServiceController<OptimizerTrayService> tray;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		OptimizerTrayService.running = true;
		// 4000 MB in total and 1000 MB available; shifting left by 20 turns megabytes into bytes.
		Host.setMemory(4000L << 20, 1000L << 20);
		Host.installApp("com.example.home", "Home", "clean");
		Host.runMailMapsAndMusic();
		// 3 MB of cache, which the panel shows as 3 with the unit MB.
		Host.setAppCache("com.example.maps", 3 << 20);
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.name = "com.example.home.Launcher";
		// Makes com.example.home the answer to a home-intent query.
		shadowOf(Host.app().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
	}

	@After
	public void tearDown() {
		if (tray != null) {
			tray.destroy();
		}
	}

	/** Starts the tray service with the intent the Application sent. */
	private OptimizerTrayService start() {
		// Skips other services the application started until the tray service's intent appears;
		// fails if the queue runs out first.
		Intent started;
		do {
			started = shadowOf(Host.app()).getNextStartedService();
			assertNotNull("The Application starts the tray service", started);
		} while (!OptimizerTrayService.class.getName().equals(started.getComponent().getClassName()));
		tray = Robolectric.buildService(OptimizerTrayService.class, started).create().startCommand(0, 1);
		return tray.get();
	}

	/**
	 * A down and an up 50 ms apart, moving 2 and 1 pixels, so the view receives a tap rather than
	 * a drag.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 11, 0));
	}

	/**
	 * Returns the first TrayView among the windows Host records for the service, or null when no
	 * panel is shown.
	 */
	private static TrayView panel(OptimizerTrayService service) {
		for (View view : Host.windows(service)) {
			if (view instanceof TrayView) {
				return (TrayView) view;
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theTrayHandleOpensAPanelOfFiguresRunningAppsTipsAndTiles() throws Exception {
		// A last scan three days ago must show as 3 in dayssincelastscan.
		AppPreferences.setLastScanDate(Host.app(), System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3));
		AppPreferences.setSafeBrowsingSwitch(Host.app(), false);
		// A cached tip made of its text and the id 50002, joined by TrayView.separator; it must
		// appear among the tips and stay the only cache entry.
		AppPreferences.addNotificationCache(Host.app(), "No threats in Mail" + TrayView.separator + 50002);
		OptimizerTrayService service = start();
		Host.bringToFront("com.example.mail");
		assertEquals(View.GONE, service.trayWindow.handle.getVisibility());
		Host.bringToFront("com.example.home");
		assertEquals(View.VISIBLE, service.trayWindow.handle.getVisibility());

		tap(service.trayWindow);
		TrayView panel = panel(service);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ViewGroup apps = (ViewGroup) panel.findViewById(R.id.runningappslistlayout);
		// Waits for three app rows, an app count of 3, 75 percent used, from (4000 − 1000) / 4000,
		// and a cache figure of 3.
		Host.runUntil(() -> apps.getChildCount() == 3 && "3".equals(text(panel, R.id.appcount))
				&& "75".equals(text(panel, R.id.memoryusedtext)) && "3".equals(text(panel, R.id.cachesize)));
		assertEquals("Maps", text(apps.getChildAt(0), R.id.runningapptitle));
		assertEquals("MB", text(panel, R.id.cachesizeunit));
		assertEquals("3", text(panel, R.id.dayssincelastscan));

		// Robolectric's switcher keeps its own index, so each tip shown is read from either view.
		Set<String> tips = new HashSet<String>();
		ViewGroup switcher = (ViewGroup) panel.findViewById(R.id.notificationlayout);
		// Two rounds of five seconds each, reading both switcher children every round.
		for (int i = 0; i < 2; i++) {
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			tips.add(text(switcher.getChildAt(0), R.id.notificationtitle));
			tips.add(text(switcher.getChildAt(1), R.id.notificationtitle));
		}
		assertTrue(tips.contains("No threats in Mail"));
		assertTrue(tips.contains(Host.app().getString(R.string.tray_notification_safebrowsing_off)));
		assertEquals(1, AppPreferences.getNotificationCache(Host.app()).size());

		// Clicking the first row, Maps, must kill only that package, leave two rows and raise a
		// toast whose text contains 88.
		apps.getChildAt(0).performClick();
		assertEquals(Arrays.asList("com.example.maps"), ShadowDeviceActivityManager.killed);
		assertEquals(2, apps.getChildCount());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("88"));

		String[] launched = new String[3];
		int[] tiles = { R.id.virusprotectionlayout, R.id.cachelayout, R.id.appslayout };
		// Each tile must launch HomeLandingPage; its launchfragment extra is recorded in tile
		// order.
		for (int i = 0; i < tiles.length; i++) {
			panel.findViewById(tiles[i]).performClick();
			Intent intent = shadowOf(Host.app()).getNextStartedActivity();
			assertEquals(HomeLandingPage.class.getName(), intent.getComponent().getClassName());
			launched[i] = intent.getStringExtra("launchfragment");
		}
		assertEquals(Arrays.asList("launchscan", "launchcleancache", "launchcleanmemory"), Arrays.asList(launched));
	}

	@Test
	public void theMemoryCheckWarnsOnceMemoryRunsHighAndEndsWithTheService() throws Exception {
		start();
		Host.bringToFront("com.example.home");
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(10006));

		// Available memory drops to 400 of 4000 MB; after 61 seconds of looper time, notification
		// 10006 must be titled with the slow-device string.
		Host.setMemory(4000L << 20, 400L << 20);
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals(Host.app().getString(R.string.devicerunningslow),
				shadowOf(shadowOf(notifications).getNotification(10006)).getContentTitle().toString());

		tray.destroy();
		tray = null;
		notifications.cancelAll();
		// With the service destroyed and all notifications cleared, another 61 seconds must pass
		// without 10006 being posted again.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertNull(shadowOf(notifications).getNotification(10006));
	}
}
