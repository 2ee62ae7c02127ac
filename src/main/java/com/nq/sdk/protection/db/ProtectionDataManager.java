/*
 * Wraps the packages table in typed reads and writes keyed by package name and category. A single
 * process-wide instance opens a writable database once and keeps it open, and every method runs
 * its SQL on that shared handle. Categories are stored as integer codes through categoryToValue
 * and read back with valueToCategory, so both mappings must change together. Several queries skip
 * rows whose type is 2. Callers can group writes by calling beginTransaction,
 * setTransactionSuccessful and endTransaction, in that order.
 */
package com.nq.sdk.protection.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nq.sdk.ScanLog;
import com.nq.sdk.protection.model.ProtectApp;
import com.nq.sdk.protection.model.ProtectCategory;

import java.util.ArrayList;
import java.util.List;

public class ProtectionDataManager {

	private Context						context	= null;
	private DatabaseHelper				dbHelper	= null;
	private SQLiteDatabase				database	= null;
	private static ProtectionDataManager	instance	= null;
	private static Object				lock		= new Object();

	/**
	 * Opens the database eagerly, so the first getInstance call pays for creating or upgrading the
	 * file through the helper's onCreate or onUpgrade.
	 */
	private ProtectionDataManager(Context cxt) {
		context = cxt;
		synchronized (lock) {
			dbHelper = new DatabaseHelper(context);
			database = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * Synchronized so two threads cannot both build an instance. The context from the first call
	 * is kept for the life of the process, and contexts passed later are ignored.
	 */
	public synchronized static ProtectionDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProtectionDataManager(context);
		}
		return instance;
	}

	/**
	 * Reverses categoryToValue: 1 is finance, 2 is SNS and 4 is game. Any other code returns null,
	 * including the 0 stored for a null category.
	 */
	private ProtectCategory valueToCategory(int value) {
		ProtectCategory category = null;
		if (value == 1) {
			category = ProtectCategory.TYPE_FINANCE;
		} else if (value == 4) {
			category = ProtectCategory.TYPE_GAME;
		} else if (value == 2) {
			category = ProtectCategory.TYPE_SNS;
		}
		return category;
	}

	/**
	 * A null or unlisted category yields 0, which matches no row written with a real category.
	 */
	private int categoryToValue(ProtectCategory category) {
		int value = 0;
		if (category == ProtectCategory.TYPE_FINANCE) {
			value = 1;
		} else if (category == ProtectCategory.TYPE_GAME) {
			value = 4;
		} else if (category == ProtectCategory.TYPE_SNS) {
			value = 2;
		}
		return value;
	}

	/**
	 * Removes every row of one category with the given type and returns the count deleted. Both
	 * values are integers concatenated into the clause, so no arguments array is passed.
	 */
	public int deleteByType(ProtectCategory category, int type) {
		return database.delete(DatabaseHelper.TABLE_NAME,
		                       DatabaseHelper.CATEGORY + "=" + categoryToValue(category) + " AND "
		                                       + DatabaseHelper.TYPE + "=" + type, null);

	}

	/**
	 * Returns the first matching row by ascending id, or null; the unique package/category pair
	 * allows at most one. Only package name, category, id and type are filled, and the installed
	 * and report flags are not read.
	 */
	public ProtectApp getApp(String packageName, ProtectCategory category) {
		ProtectApp pu = null;
		Cursor c = database.query(DatabaseHelper.TABLE_NAME, null, DatabaseHelper.PACKAGE_NAME
		                                                           + "=? AND "
		                                                           + DatabaseHelper.CATEGORY + "="
		                                                           + categoryToValue(category),
		                          new String[] { packageName }, null, null,
		                          DatabaseHelper.ID + " ASC");
		if (c != null) {
			if (c.moveToFirst()) {
				pu = new ProtectApp();
				pu.setPackageName(c.getString(c.getColumnIndex(DatabaseHelper.PACKAGE_NAME)));
				pu.setProtectCategory(category);
				pu.setId(c.getLong(c.getColumnIndex(DatabaseHelper.ID)));
				pu.setType(c.getInt(c.getColumnIndex(DatabaseHelper.TYPE)));
			}
			c.close();
		}
		return pu;
	}

	/**
	 * Lists rows of the category that are marked installed and whose type is not 2, in id order,
	 * adding each app's label from the package manager. A package no longer on the device keeps a
	 * null app name but is still returned. The list is never null.
	 */
	public List getInstalledApps(ProtectCategory category) {
		List<ProtectApp> retApps = new ArrayList<ProtectApp>();
		String selection = DatabaseHelper.CATEGORY + "=" + categoryToValue(category) + " AND "
		                   + DatabaseHelper.INSTALLED + "=1 AND " + DatabaseHelper.TYPE + "!=2";
		Cursor c = database.query(DatabaseHelper.TABLE_NAME, null, selection, null, null, null,
		                          DatabaseHelper.ID + " ASC");
		if (c != null) {
			ScanLog.logDebug("ProtectionDataManager", "c != null +size=" + c.getCount());
			PackageManager pm = context.getPackageManager();
			if (c.moveToFirst()) {
				do {
					ProtectApp pu = new ProtectApp();
					pu.setPackageName(c.getString(c.getColumnIndex(DatabaseHelper.PACKAGE_NAME)));
					pu.setProtectCategory(category);
					pu.setId(c.getLong(c.getColumnIndex(DatabaseHelper.ID)));
					pu.setType(c.getInt(c.getColumnIndex(DatabaseHelper.TYPE)));
					try {
						PackageInfo pi = pm.getPackageInfo(pu.getPackageName(), 0);
						String t = String.valueOf(pi.applicationInfo.loadLabel(pm));
						pu.setAppName(t);
					}
					catch (PackageManager.NameNotFoundException e) {
					}
					retApps.add(pu);
				} while (c.moveToNext());
			}
			c.close();
		}
		return retApps;
	}

	/**
	 * Starts a transaction on the shared handle. Unless setTransactionSuccessful is called before
	 * endTransaction, the writes in between are rolled back.
	 */
	public void beginTransaction() {
		if (database != null) {
			database.beginTransaction();
		}
	}

	/**
	 * Matches on package name alone, so the flag changes for that package in every category.
	 * Returns true when at least one row changed.
	 */
	public boolean setInstalled(String packageName, int flag) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.INSTALLED, flag);
		return 0 < database.update(DatabaseHelper.TABLE_NAME, values, DatabaseHelper.PACKAGE_NAME
		                                                              + "= ?",
		                           new String[] { packageName });
	}

	public boolean insertApp(String packageName, ProtectCategory category, int type,
	                         int installed, int reportFlag) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.CATEGORY, categoryToValue(category));
		values.put(DatabaseHelper.TYPE, type);
		values.put(DatabaseHelper.PACKAGE_NAME, packageName);
		values.put(DatabaseHelper.INSTALLED, installed);
		values.put(DatabaseHelper.NEED_REPORT, reportFlag);
		// SQLiteDatabase.insert returns -1 instead of throwing on failure, including a clash with
		// the unique package/category pair, so a duplicate gives false.
		return -1 != database.insert(DatabaseHelper.TABLE_NAME, null, values);
	}

	/**
	 * Uses the same filter as getInstalledApps, so the count equals that list's size without
	 * loading any labels.
	 */
	public int countInstalled(ProtectCategory category) {
		int ret = 0;
		String selection = DatabaseHelper.CATEGORY + "=" + categoryToValue(category) + " AND "
		                   + DatabaseHelper.INSTALLED + "=1 AND " + DatabaseHelper.TYPE + "!=2";
		Cursor c = database.query(DatabaseHelper.TABLE_NAME, new String[] { DatabaseHelper.ID },
		                          selection, null, null, null, null);
		if (c != null) {
			ret = c.getCount();
			c.close();
		}
		return ret;
	}

	/**
	 * Works like getApp but also returns null when the stored row has type 2.
	 */
	public ProtectApp getNonSnsApp(String packageName, ProtectCategory category) {
		ProtectApp pu = null;
		Cursor c = database.query(DatabaseHelper.TABLE_NAME, null, DatabaseHelper.PACKAGE_NAME
		                                                           + "=? AND " + DatabaseHelper.TYPE
		                                                           + "!=2 AND "
		                                                           + DatabaseHelper.CATEGORY + "="
		                                                           + categoryToValue(category),
		                          new String[] { packageName }, null, null,
		                          DatabaseHelper.ID + " ASC");
		if (c != null) {
			if (c.moveToFirst()) {
				pu = new ProtectApp();
				pu.setPackageName(c.getString(c.getColumnIndex(DatabaseHelper.PACKAGE_NAME)));
				pu.setProtectCategory(category);
				pu.setId(c.getLong(c.getColumnIndex(DatabaseHelper.ID)));
				pu.setType(c.getInt(c.getColumnIndex(DatabaseHelper.TYPE)));
			}
			c.close();
		}
		return pu;
	}

	public void endTransaction() {
		if (database != null) {
			database.endTransaction();
		}
	}

	/**
	 * Looks the row up first, then inserts a new row or updates the existing one by id. An update
	 * overwrites all five columns, so both flags take the values passed here. The lookup and the
	 * write are two statements; running them between beginTransaction and endTransaction commits
	 * them together.
	 */
	public boolean upsertApp(String packageName, ProtectCategory category, int type,
	                         int installed, int reportFlag) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.CATEGORY, categoryToValue(category));
		values.put(DatabaseHelper.TYPE, type);
		values.put(DatabaseHelper.PACKAGE_NAME, packageName);
		values.put(DatabaseHelper.INSTALLED, installed);
		values.put(DatabaseHelper.NEED_REPORT, reportFlag);
		ProtectApp pu = getApp(packageName, category);
		if (pu == null) {
			return -1 != database.insert(DatabaseHelper.TABLE_NAME, null, values);
		}
		else {
			return 0 < database.update(DatabaseHelper.TABLE_NAME, values, DatabaseHelper.ID + "="
			                                                              + pu.getId(), null);
		}
	}

	public void setTransactionSuccessful() {
		if (database != null) {
			database.setTransactionSuccessful();
		}
	}

	/**
	 * Returns true when the package's row in that category existed and was removed.
	 */
	public boolean deleteApp(String packageName, ProtectCategory category) {
		return 0 < database.delete(DatabaseHelper.TABLE_NAME, DatabaseHelper.PACKAGE_NAME
		                                                      + "= ? AND "
		                                                      + DatabaseHelper.CATEGORY + "="
		                                                      + categoryToValue(category),
		                           new String[] { packageName });
	}

	/**
	 * Gathers flagged rows from every category, with no ordering. The category is decoded from its
	 * stored code, so an unknown code gives a null category.
	 */
	public List getReportPendingApps() {
		List<ProtectApp> retApps = new ArrayList<ProtectApp>();
		Cursor c = database.query(DatabaseHelper.TABLE_NAME, null, DatabaseHelper.NEED_REPORT
		                                                           + "=1", null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					ProtectApp pu = new ProtectApp();
					pu.setPackageName(c.getString(c.getColumnIndex((DatabaseHelper.PACKAGE_NAME))));
					pu.setProtectCategory(valueToCategory(c.getInt(c.getColumnIndex(DatabaseHelper.CATEGORY))));
					pu.setId(c.getLong(c.getColumnIndex(DatabaseHelper.ID)));
					pu.setType(c.getInt(c.getColumnIndex(DatabaseHelper.TYPE)));
					retApps.add(pu);
				} while (c.moveToNext());
			}
			c.close();
		}
		return retApps;
	}

	/**
	 * Clears the report flag on every row that has it, in any category, not only on rows returned
	 * by an earlier getReportPendingApps call.
	 */
	public void clearReportFlags() {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.NEED_REPORT, 0);
		database.update(DatabaseHelper.TABLE_NAME, values, DatabaseHelper.NEED_REPORT + "=1",
		                null);
	}

	/**
	 * There is no where clause, so every row in every category becomes not installed.
	 */
	public void clearInstalledFlags() {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.INSTALLED, 0);
		database.update(DatabaseHelper.TABLE_NAME, values, null, null);
	}

}
