package com.nq.sdk;

import android.content.Context;

import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.i.IPublishCallback;
import com.nq.sdk.optimize.OptimizeManager2;
import com.nq.sdk.optimize.i.IClearCacheCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The optimizer calls the app makes: closing apps, and finding and cleaning app caches.
 */
public class OptimizeManager extends NqSdkApi {

	public static void killApps(Context context, Application... apps) {
		OptimizeManager2.applyProtectionToApps(context, apps);
	}

	/** Publishes each app with a cache, then completes. */
	public static void getAppsCacheSize(Context context, IPublishCallback callback) {
		OptimizeManager2.collectCacheInfo(context, callback);
	}

	public static void clearPhoneCache(Context context, ArrayList apps, IClearCacheCallback callback) {
		OptimizeManager2.clearCache(context, apps, callback);
	}

	/** The running apps with their protection state; empty when none runs. */
	public static List getRunningAppList(Context context) {
		List apps = OptimizeManager2.listProtectedApps(context);
		return apps != null ? apps : new ArrayList();
	}
}
