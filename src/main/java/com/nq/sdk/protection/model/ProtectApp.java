/*
 * Holds the data for one protected package. ProtectionDataManager fills the package name,
 * category, table row id and type, and adds the display label when it lists installed apps. The
 * icon and the isProject flag change only through their setters, and type and id stay 0 until set.
 */
package com.nq.sdk.protection.model;

import android.graphics.drawable.Drawable;

import com.nq.sdk.NqSdkModel;

import java.io.Serializable;

public class ProtectApp extends NqSdkModel implements Serializable {

	private String			packageName;
	private ProtectCategory	category;
	private int				type	= 0;
	private Drawable		icon;
	private String			appName;
	private boolean			isProject;
	private long			id;

	public String getAppName() {
		return appName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public long getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public ProtectCategory getProtectCategory() {
		return category;
	}

	public int getType() {
		return type;
	}

	public boolean isProject() {
		return isProject;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setProject(boolean isProject) {
		this.isProject = isProject;
	}

	public void setProtectCategory(ProtectCategory category) {
		this.category = category;
	}

	public void setType(int type) {
		this.type = type;
	}

}
