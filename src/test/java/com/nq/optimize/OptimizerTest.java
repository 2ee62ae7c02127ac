/*
 * Drives the optimizer screens and the one-tap optimise through Robolectric against a simulated
 * host with three running apps and known memory and storage. Each test reaches the screen through
 * HomeLandingPage with a launch extra, polls the app list through its adapter until background
 * collection settles, then clicks through the close or clean button and checks the list, the kill
 * record and the saved timestamp. The one-tap tests call OptimizeManagerImpl directly and collect
 * its finish callbacks in a bounded queue. setUp resets Host before anything else, so state such
 * as ShadowDeviceActivityManager.killed starts fresh for each test.
 */
package com.nq.optimize;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nq.Host;
import com.nq.ShadowDeviceActivityManager;
import com.nq.activity.HomeLandingPage;
import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;
import com.nq.sdk.common.bean.Application;
import com.nq.sdk.optimize.OptimizeManagerImpl;
import com.nq.sdk.optimize.i.IOptimizeStateCallback;
import com.nq.utils.MemoryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptimizerTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// Total and free memory in bytes: 4096 << 20 is 4294967296 (4 GiB) and 1024 << 20 is
		// 1073741824 (1 GiB).
		Host.setMemory(4096L << 20, 1024L << 20);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mail, maps and music are the running apps that every test expects to see listed or
		// killed.
		Host.runMailMapsAndMusic();
	}

	/** Opens the optimizer screen the way the tray's tiles do. */
	private static ActivityController<HomeLandingPage> open(String screen) {
		// The "launchfragment" extra picks the screen; the cache test reuses "launchcleanmemory"
		// as a fragment tag as well.
		Intent intent = new Intent(Host.app(), HomeLandingPage.class).putExtra("launchfragment", screen);
		return Robolectric.buildActivity(HomeLandingPage.class, intent).setup();
	}

	private static List<String> listed(HomeLandingPage page) {
		// Reads the adapter afresh on each call, so a replaced adapter after a reload is still
		// seen.
		ListAdapter adapter = ((ListView) page.findViewById(R.id.optimize_app_list)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every adapter item must be an Application; this cast fails on any other type.
			names.add(((Application) adapter.getItem(i)).packageName);
		}
		return names;
	}

	@Test
	public void theMemoryCleanerClosesTheCheckedAppsAndSaysSoWhenNoneIsChecked() throws Exception {
		// A running app whose main activity is not a launcher's is not offered.
		Host.installApp("com.example.sync", "Sync", "clean");
		// Sync is added to the running apps here so that only its launcher resolution decides
		// whether it is listed.
		Host.runApps("com.example.mail", "com.example.maps", "com.example.music", "com.example.sync");
		ResolveInfo sync = new ResolveInfo();
		sync.activityInfo = new ActivityInfo();
		sync.activityInfo.packageName = sync.activityInfo.processName = "com.example.sync";
		sync.activityInfo.name = "com.example.sync.Main";
		ShadowPackageManager packages = shadowOf(Host.app().getPackageManager());
		// Drops sync from the launcher query and then resolves it for ACTION_MAIN without the
		// category. This leaves it running with a main activity, just not a launcher one.
		packages.removeResolveInfosForIntent(new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), "com.example.sync");
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN, null), sync);
		ActivityController<HomeLandingPage> screen = open("launchcleanmemory");
		HomeLandingPage page = screen.get();
		// Collection runs off the main thread, so this polls until the three launcher apps appear.
		Host.runUntil(() -> listed(page).size() == 3);
		assertEquals(Arrays.asList("com.example.maps", "com.example.music", "com.example.mail"), listed(page));
		// The screen goes off and on again before the user closes apps.
		screen.pause().resume();

		ListView list = (ListView) page.findViewById(R.id.optimize_app_list);
		// Row 1 is music in the asserted order maps, music, mail; rows start checked, so this
		// click unchecks music.
		View musicRow = list.getAdapter().getView(1, null, list);
		((CheckBox) musicRow.findViewById(R.id.optimize_appcheck)).performClick();
		Button close = (Button) page.findViewById(R.id.optimize_app_kill);
		// Two apps remain checked, so the button text is the closeapps format filled with 2.
		assertEquals(String.format(page.getString(R.string.closeapps), 2), close.getText().toString());
		close.performClick();
		Host.runUntil(() -> listed(page).size() == 1);

		assertEquals(Arrays.asList("com.example.music"), listed(page));
		// Kills follow list order among the checked rows, so maps comes before mail.
		assertEquals(Arrays.asList("com.example.maps", "com.example.mail"), ShadowDeviceActivityManager.killed);
		assertNotNull(AppPreferences.getMemoryOptimizedAt(Host.app()));

		// Nothing is listed as checked now, so a second click only shows a toast and kills
		// nothing.
		close.performClick();
		assertEquals(page.getString(R.string.optimize_no_appsselected), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowDeviceActivityManager.killed.size());
	}

	@Test
	public void theCacheCleanerListsAppsByCacheCleansThemAndThenFindsNone() throws Exception {
		// 300 << 10 is 307200 bytes and 700 << 10 is 716800 bytes; maps has the larger cache, so
		// it lists first.
		Host.setAppCache("com.example.mail", 300 << 10);
		Host.setAppCache("com.example.maps", 700 << 10);
		HomeLandingPage page = open("launchcleancache").get();
		Host.runUntil(() -> listed(page).size() == 2);
		assertEquals(Arrays.asList("com.example.maps", "com.example.mail"), listed(page));
		// Back from another screen the list is collected again, not added to the old one.
		Bundle memory = new Bundle();
		// Arguments for the memory fragment; the screen is left for it and then returned to with
		// back.
		memory.putInt("optimizationtype", 30001);
		MemoryUtils.replaceFragmentWithArgs(page, new OptimizationFragment(), "launchcleanmemory", -1, memory);
		ShadowLooper.idleMainLooper();
		page.onBackPressed();
		// The progress view going GONE marks the end of the fresh collection; checking the list
		// earlier could see a partial one.
		Host.runUntil(() -> page.findViewById(R.id.optimizationprogress).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("com.example.maps", "com.example.mail"), listed(page));
		TextView unit = (TextView) page.findViewById(R.id.memoryunit);
		// The two caches total 1000 KB, shown with the KB unit.
		assertEquals("KB", unit.getText().toString());

		page.findViewById(R.id.optimize_app_kill).performClick();
		Host.runUntil(() -> page.findViewById(R.id.noappsfound).getVisibility() == View.VISIBLE);
		assertTrue(listed(page).isEmpty());
		// With no cache left, the total is zero and the unit drops to bytes.
		assertEquals("B", unit.getText().toString());
		assertNotNull(AppPreferences.getCacheOptimizedAt(Host.app()));

		// A new screen must find nothing, which shows the clean really cleared the caches rather
		// than just hiding the rows.
		HomeLandingPage again = open("launchcleancache").get();
		Host.runUntil(() -> again.findViewById(R.id.noappsfound).getVisibility() == View.VISIBLE);
		assertTrue(listed(again).isEmpty());
	}

	/** Records what the one-tap optimise reports. */
	private static final class Optimize implements IOptimizeStateCallback {
		/**
		 * Capacity two: add throws IllegalStateException if a third finish arrives before the
		 * queue is drained.
		 */
		final BlockingQueue<Object[]> finished = new ArrayBlockingQueue<Object[]>(2);
		boolean canceled;

		public void onOptimizeStart() {
		}

		public void onOptimizeItem(int item) {
		}

		/**
		 * Each finish is queued as a result code and its Bundle, which may be null.
		 */
		public void onOptimizeFinish(int result, Bundle data) {
			finished.add(new Object[] { result, data });
		}

		public boolean isCanceled() {
			return canceled;
		}

		Object[] run() throws Exception {
			// Passes 60000 as given. Host.runUntil keeps the test thread polling until a finish is
			// queued.
			OptimizeManagerImpl.startOptimize(Host.app(), this, 60000);
			Host.runUntil(() -> !finished.isEmpty());
			// Takes the first finish only; any later finish stays in the queue for the caller to
			// check.
			return finished.poll();
		}
	}

	@Test
	public void oneTapOptimiseSparesProtectedAppsAndWaitsBetweenRuns() throws Exception {
		Host.setAppCache("com.example.mail", 1 << 20);
		Application maps = new Application();
		maps.packageName = "com.example.maps";
		// Protection puts maps on the whitelist, so the optimise below must spare it.
		OptimizeManagerImpl.applyProtection(Host.app(), maps);
		assertTrue(OptimizeManagerImpl.isAppWhitelisted(Host.app(), "com.example.maps"));

		Object[] first = new Optimize().run();
		assertEquals(IOptimizeStateCallback.OPTIMIZE_RESULT_SUCCESS, first[0]);
		Bundle data = (Bundle) first[1];
		assertEquals(2, data.getInt(IOptimizeStateCallback.OPTIMIZE_RESULT_KILL_APP_COUNT));
		// Reported memory freed is 70000 × 1024 = 71680000 bytes.
		assertEquals(70000L * 1024, data.getLong(IOptimizeStateCallback.OPTIMIZE_RESULT_MEMORY_SIZE));
		assertEquals(1L << 20, data.getLong(IOptimizeStateCallback.OPTIMIZE_RESULT_CLEAR_CACHE_SIZE));
		// Maps is protected and is absent, leaving mail and music killed in that order.
		assertEquals(Arrays.asList("com.example.mail", "com.example.music"), ShadowDeviceActivityManager.killed);

		Object[] second = new Optimize().run();
		// A second run straight after a successful one is refused with NEED_WAIT and no data.
		assertEquals(IOptimizeStateCallback.OPTIMIZE_RESULT_NEED_WAIT, second[0]);
		assertNull(second[1]);

		// Toggling an already protected app removes its protection.
		OptimizeManagerImpl.toggleProtection(Host.app(), maps);
		assertTrue(!OptimizeManagerImpl.isAppWhitelisted(Host.app(), "com.example.maps"));
	}

	@Test
	public void aCancelledOneTapOptimiseFinishesOnceWithoutClearingTheCache() throws Exception {
		Host.setAppCache("com.example.mail", 1 << 20);
		Optimize optimize = new Optimize();
		optimize.canceled = true;
		// The cancel flag is set before the run starts, so the first finish must already report
		// USER_CANCEL.
		assertEquals(IOptimizeStateCallback.OPTIMIZE_RESULT_USER_CANCEL, optimize.run()[0]);
		// The cache step, had it run, would report a second finish once its collection and clearing end.
		for (int i = 0; i < 10; i++) {
			// About ten simulated seconds and half a real second give any cache step time to post
			// a late finish.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(50);
		}
		// run has already polled the cancel result, so any entry here would be a second finish.
		assertTrue(optimize.finished.isEmpty());
	}

	@Test
	public void manyAppsOfEqualCacheSortLargestFirst() throws Exception {
		List<Application> apps = new ArrayList<Application>();
		for (int i = 0; i < 40; i++) {
			Application app = new Application();
			// i % 3 over 0..39 gives 14 zeros, 13 ones and 13 twos, many ties among forty items.
			app.cacheSize = i % 3;
			apps.add(app);
		}
		MemoryUtils.sortApplications(apps, Host.app(), 30002);
		// Largest first means a size-2 app at the head and a size-0 app at the tail, whatever
		// order the ties take.
		assertEquals(2, apps.get(0).cacheSize);
		assertEquals(0, apps.get(39).cacheSize);
	}
}
