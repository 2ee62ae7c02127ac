/*
 * Saves news items to a database and lists them newest first, marking each one read or unread from
 * a set of ids kept in preferences. Reading never touches the database: markInfoRead adds the id
 * to the preference set, and the next getInfoList reads it back. All methods synchronize on the
 * class.
 */
package com.nq.sdk.scan.virusbroadcast;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallaren.db.DbUtils;
import com.jallaren.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the virus news in virusbroadcast.db; which items were read is kept in preferences.
 */
public class VirusBroadcastStore {
	private static final String READ_IDS = "read_ids";

	public static synchronized void addVirusBroadcastInfo(Context context, VirusBroadcastInfo info) {
		db(context).save(info);
	}

	/**
	 * The newest items first, at most limit of them.
	 *
	 * @param cached whether items already read are included
	 */
	public static synchronized List getInfoList(Context context, int limit, boolean cached) {
		List<VirusBroadcastInfo> all = db(context).findAll(Selector.from(VirusBroadcastInfo.class));
		List<VirusBroadcastInfo> result = new ArrayList<VirusBroadcastInfo>();
		if (all == null) {
			return result;
		}
		Collections.reverse(all);
		// With no stored set, every item counts as unread.
		Set<String> readIds = prefs(context).getStringSet(READ_IDS, Collections.<String>emptySet());
		for (VirusBroadcastInfo info : all) {
			info.setRead(readIds.contains(info.getActivityId()));
			// Every item gets its read flag, but only the first limit that pass the filter are
			// kept; with limit 2 and cached false, that is the first two unread items after the
			// reverse.
			if ((cached || !info.isRead()) && result.size() < limit) {
				result.add(info);
			}
		}
		return result;
	}

	public static synchronized void markInfoRead(Context context, String activityId) {
		// Copied because the set getStringSet returns must not be changed in place; the new set is
		// written back whole.
		Set<String> readIds = new HashSet<String>(prefs(context).getStringSet(READ_IDS, Collections.<String>emptySet()));
		readIds.add(activityId);
		prefs(context).edit().putStringSet(READ_IDS, readIds).commit();
	}

	private static DbUtils db(Context context) {
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
		config.setDbName("virusbroadcast.db");
		return DbUtils.create(config);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("virus_broadcast", Context.MODE_PRIVATE);
	}
}
