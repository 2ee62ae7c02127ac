package com.nq.sdk;

import android.content.Context;

import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.i.IPublishCallback;
import com.nq.sdk.optimize.OptimizeManagerImpl;
import com.nq.sdk.optimize.i.IClearCacheCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The optimizer calls the app makes: closing apps, and finding and cleaning app caches.
 */
public class OptimizeManager extends NqSdkApi {

	public static void killApps(Context context, Application... apps) {
		// The apps are passed straight on; calling with no apps passes an empty array.
		OptimizeManagerImpl.applyProtectionToApps(context, apps);
	}

	/** Publishes each app with a cache, then completes. */
	public static void getAppsCacheSize(Context context, IPublishCallback callback) {
		// Results arrive through the callback, not a return value.
		OptimizeManagerImpl.collectCacheInfo(context, callback);
	}

	/**
	 * A raw list is passed; the implementation decides its element type.
	 */
	public static void clearPhoneCache(Context context, ArrayList apps, IClearCacheCallback callback) {
		OptimizeManagerImpl.clearCache(context, apps, callback);
	}

	/** The running apps with their protection state; empty when none runs. */
	public static List getRunningAppList(Context context) {
		List apps = OptimizeManagerImpl.listProtectedApps(context);
		// Never null: a null list from the implementation becomes a new empty list.
		return apps != null ? apps : new ArrayList();
	}
}
