package com.nq.sdk.antispam.bean;

import com.nq.sdk.NqSdkModel;

import java.io.Serializable;

/**
 * What every anti-spam record has: an id, a type, and the name and number of the other side.
 */
public class BaseModel extends NqSdkModel implements Serializable {
	/**
	 * Changing this makes records serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Mirrors the table's _id column; it stays 0 until set.
	 */
	long _id;
	int type;
	String name;
	/**
	 * The phone number; the tables store it as "address".
	 */
	String address;

	public long getId() {
		return _id;
	}

	public void setId(long id) {
		this._id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
