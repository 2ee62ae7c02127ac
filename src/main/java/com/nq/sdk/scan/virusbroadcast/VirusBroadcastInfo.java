/*
 * A database row for one virus news item. Its id, as text, is the key under which the store
 * records that the item was read, and the read flag is filled in from that record when items are
 * listed.
 */
package com.nq.sdk.scan.virusbroadcast;

import com.jallaren.db.annotation.Id;
import com.jallaren.db.annotation.Table;

/**
 * A virus news item the server sent (a "virus forecast").
 */
@Table(name = "VirusBroadcast")
public class VirusBroadcastInfo {
	@Id
	private long id;
	private String virusName;
	private String level;
	private String type;
	private String alias;
	private String desc;
	private String wapurl;
	private long sendTime;
	private transient boolean read;

	/** The id markInfoRead takes. */
	public String getActivityId() {
		return String.valueOf(id);
	}

	public String getVirusName() {
		return virusName;
	}

	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setWapurl(String wapurl) {
		this.wapurl = wapurl;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isRead() {
		return read;
	}

	/**
	 * Package-private, so only code in this package, such as the store, sets it.
	 */
	void setRead(boolean read) {
		this.read = read;
	}
}
