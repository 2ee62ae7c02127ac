/*
 * Supplies the DbUtils settings for the stored scan-result database: a fixed file name and schema
 * version 4, with the remaining getters and setters passing straight through to DaoConfig.
 * VirusResultDbHelper builds a fresh instance for each database call, so all of its calls open the
 * same file.
 */
package com.nq.sdk.scan.resultdb;

import android.content.Context;

import com.jallaren.db.DbUtils.DaoConfig;
import com.jallaren.db.DbUtils.DbUpgradeListener;

public class CloudApkInfoDaoConfig extends DaoConfig {

	public CloudApkInfoDaoConfig(Context context) {
		super(context);
	}

	@Override
	public Context getContext() {
		return super.getContext();
	}

	@Override
	public String getDbName() {
		return "cloudapkinfo.db";
	}

	@Override
	public DbUpgradeListener getDbUpgradeListener() {
		return super.getDbUpgradeListener();
	}
	
	@Override
	public int getDbVersion() {
		return 4;
	}

	@Override
	public String getSdCardPath() {
		return super.getSdCardPath();
	}

	@Override
	public void setDbName(String dbName) {
		super.setDbName(dbName);
	}

	@Override
	public void setDbUpgradeListener(DbUpgradeListener listener) {
		super.setDbUpgradeListener(listener);
	}

	@Override
	public void setDbVersion(int dbVersion) {
		super.setDbVersion(dbVersion);
	}

	@Override
	public void setSdCardPath(String sdCardPath) {
		super.setSdCardPath(sdCardPath);
	}

}
