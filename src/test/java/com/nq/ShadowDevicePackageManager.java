package com.nq;

import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The system's answer to a request to free storage: it trims every app's cache, which
 * Robolectric leaves as it was, and then tells the caller.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowDevicePackageManager extends ShadowApplicationPackageManager {

	@Implementation
	@Override
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		try {
			// packageStatsMap is a private static field of ShadowPackageManager, so it is reached
			// by reflection and read with a null receiver; it holds the sizes Robolectric reports
			// for each package.
			Field field = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
			field.setAccessible(true);
			// Only the cache and external cache sizes drop to zero; every other size in the stats
			// stays as set.
			for (Object stats : ((Map<?, ?>) field.get(null)).values()) {
				((PackageStats) stats).cacheSize = 0;
				((PackageStats) stats).externalCacheSize = 0;
			}
			// Success is always reported, with a null package name, after the trim; a null
			// observer throws here.
			observer.onRemoveCompleted(null, true);
		} catch (ReflectiveOperationException | RemoteException e) {
			// A missing field or a failing observer ends the test with an unchecked error.
			throw new IllegalStateException(e);
		}
	}
}
