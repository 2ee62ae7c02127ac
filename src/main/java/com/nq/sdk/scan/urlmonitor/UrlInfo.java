package com.nq.sdk.scan.urlmonitor;

import com.jallaren.db.annotation.Id;
import com.jallaren.db.annotation.Table;

/**
 * A URL in the local black (type 1) or white (type 0) list, with the category the cloud gave it.
 */
@Table(name = "UrlInfo")
public class UrlInfo {
	@Id
	private long id;
	private String url;
	/**
	 * Null for type 0 rows, since addUrlRecord stores a white-list URL with the null category it
	 * was given.
	 */
	private String desc;
	private int type;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setType(int type) {
		this.type = type;
	}
}
