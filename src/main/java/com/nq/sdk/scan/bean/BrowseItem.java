/*
 * A serializable record of one blocked page: its URL, a description and a browser flag, of which
 * only the URL can be read back.
 */
package com.nq.sdk.scan.bean;

import java.io.Serializable;

/**
 * A web page the URL monitor blocked.
 */
public class BrowseItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private String mDesc;
	private boolean chromeBrowser;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setmDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public void setChromeBrowser(boolean chromeBrowser) {
		this.chromeBrowser = chromeBrowser;
	}
}
