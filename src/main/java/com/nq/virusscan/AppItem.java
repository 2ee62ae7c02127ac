/*
 * Holds the name, package name, version, detail text and description of one app as mutable
 * strings. Callers fill it through the setters and read it back through the getters, and every
 * field starts as null.
 */
package com.nq.virusscan;

/**
 * Plain holder for app fields. Description has no setter here.
 */
public class AppItem {

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDescription() {
		return description;
	}

	private String name, packageName, version, detail, description;


}
