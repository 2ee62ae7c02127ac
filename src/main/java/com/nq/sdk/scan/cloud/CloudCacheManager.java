package com.nq.sdk.scan.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.nq.sdk.scan.cloud.bean.CloudApkInfo;
import com.nq.sdk.scan.cloud.bean.CloudServerReply;

import java.util.HashMap;

/**
 * Caches what cloud replies say: the texts of their code tables (kept in preferences, since a
 * reply may name codes an earlier reply defined) and the last verdict on each app.
 */
public class CloudCacheManager {
	/**
	 * Static, so it is shared by every instance and guarded by its own monitor. Verdicts last only
	 * as long as the process.
	 */
	private static final HashMap<String, CloudApkInfo> verdicts = new HashMap<String, CloudApkInfo>();

	private final SharedPreferences tables;
	/**
	 * Entries reach the preferences only on flush. release drops them unsaved.
	 */
	private final HashMap<String, String> pending = new HashMap<String, String>();

	public CloudCacheManager(Context context) {
		tables = context.getSharedPreferences("cloud_cache", Context.MODE_PRIVATE);
	}

	/** The text of a security level, "" when no reply named it. */
	public String getSecurityDesc(String securityCode) {
		// Each table has its own key prefix, so the same code in two tables does not collide.
		return tables.getString("security_" + securityCode, "");
	}

	public void putDClassId(CloudServerReply reply) {
		pending.put("security_" + reply.getRequestId(), reply.getServerTime());
	}

	public void putDClass(CloudServerReply reply) {
		pending.put("dclass_" + reply.getRequestId(), reply.getServerTime());
	}

	public void putVirus(CloudServerReply reply) {
		pending.put("virus_" + reply.getResponseId(), reply.getServerTime());
	}

	public void flush() {
		SharedPreferences.Editor editor = tables.edit();
		for (String key : pending.keySet()) {
			editor.putString(key, pending.get(key));
		}
		// commit writes synchronously, so flush blocks until the preferences are stored.
		editor.commit();
		// Cleared after the commit, so a second flush writes nothing.
		pending.clear();
	}

	public void cacheApkInfo(CloudApkInfo apkInfo) {
		synchronized (verdicts) {
			// A newer verdict for the same package replaces the older one.
			verdicts.put(apkInfo.getPkgName(), apkInfo);
		}
	}

	/** The cloud's last verdict on an app, null if no reply named it. */
	public static CloudApkInfo getCachedApkInfo(String pkgName) {
		synchronized (verdicts) {
			return verdicts.get(pkgName);
		}
	}

	public void release() {
		pending.clear();
	}
}
