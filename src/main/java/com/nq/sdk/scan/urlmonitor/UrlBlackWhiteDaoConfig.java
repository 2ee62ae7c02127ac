/*
 * Points DbUtils at the url_black_white.db file at schema version 1, leaving other settings to
 * DaoConfig.
 */
package com.nq.sdk.scan.urlmonitor;

import android.content.Context;

import com.jallaren.db.DbUtils.DaoConfig;

public class UrlBlackWhiteDaoConfig extends DaoConfig {

	public UrlBlackWhiteDaoConfig(Context context) {
		super(context);
	}

	@Override
	public String getDbName() {
		return "url_black_white.db";
	}

	@Override
	public int getDbVersion() {
		return 1;
	}

}
