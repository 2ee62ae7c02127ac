/*
 * Holds a package name and a usage time as a serializable model built on BaseModel.
 */
package com.nq.sdk.antispam.bean;

public class AppLog extends BaseModel{
	private static final long serialVersionUID = 1L;
	private String packge_name;
	private long use_time;
	public String getPackge_name() {
		return packge_name;
	}
	public long getUse_time() {
		return use_time;
	}
	public void setPackge_name(String packge_name) {
		this.packge_name = packge_name;
	}
	/**
	 * The boxed argument is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setUse_time(Long valueOf) {
		use_time = valueOf;
	}
}
