package com.nq.sdk.scan.cloud.bean;

/**
 * An entry of the protection lists the cloud sends: an app and its class, or a URL.
 */
public class AppRecord {
	/** The package name (for a buy URL, its name). */
	private String pkgName;
	/**
	 * Read from the class attribute, and null when an entry lacks it.
	 */
	private String className;
	private String url;
	/**
	 * These flags have no setters here, so records built by UrlListParser leave them false.
	 */
	private boolean isAdd;
	private boolean isDelete;
	private boolean isNeedReport;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean getIsAdd() {
		return isAdd;
	}

	public boolean getIsDelete() {
		return isDelete;
	}

	public boolean getIsNeedReport() {
		return isNeedReport;
	}
}
