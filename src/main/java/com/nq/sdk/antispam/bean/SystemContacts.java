package com.nq.sdk.antispam.bean;

/**
 * A contact of the phone, offered for adding to a list.
 */
public class SystemContacts extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * The key contacts are ordered by in lists.
	 */
	private String sortKey;

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
}
