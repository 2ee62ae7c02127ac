/*
 * Carries the values of one cloud request: client identity (app, device, IMEI, keys, locale),
 * session and signing fields, three flags, and the item fields used by rate, review and apk
 * requests. Only the session id, timestamp, client type, sign and the three flags have setters
 * here. Every other field is only read by this class. The identity fields start as null, while the
 * item fields start as "".
 */
package com.nq.sdk.scan.cloud.bean;

import android.text.TextUtils;

public class CloudRequestParams {
	
	
	private String appId;
	private String appVersion;
	private String deviceId;
	private String channel;
	private String model;
	
	
	private String osVersion;
	private String productKey;
	private String sessionId;
	private String token;
	private String packageName;

	private String imei;
	private String appKey;
	private String language;
	private String region;
	
	
	private String timeStamp;
	private String clientType;
	private String sign;
	
	/**
	 * All three flags start as "1" and keep that value unless their setter replaces it.
	 */
	private String flagA="1";
	private String flagB="1";
	private String flagC="1";

	/**
	 * Fields of the rate, review and apk requests; empty unless set.
	 */
	private String serverId = "";
	private String pkgName = "";
	private String name = "";
	private String versionCode = "";
	private String versionName = "";
	private String score = "";
	private String rateExtra = "";
	private String content = "";
	private String offset = "";
	private String length = "";
	private String apkId = "";
	private String fileName = "";
	private String fileRef = "";
	private String apkContent = "";
	private String libFileName1 = "";
	private String libFileName2 = "";

	public String getAppVersion() {
		return appVersion;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public String getAppId() {
		return appId;
	}
	
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	
	public String getRegion() {
		return region;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setFlagA(String flagA) {
		this.flagA = flagA;
	}
	
	public String getLanguage() {
		return language;
	}

	public void setFlagB(String flagB) {
		this.flagB = flagB;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setFlagC(String flagC) {
		this.flagC = flagC;
	}
	
	public String getImei() {
		return imei;
	}
	
	public String getChannel() {
		return channel;
	}

	public String getModel() {
		return model;
	}
	
	public String getOsVersion() {
		return osVersion;
	}
	
	public String getProductKey() {
		// TextUtils.isEmpty covers both null and "". The fallback is written back into the field,
		// so later calls return "nq.1" without checking again.
		if(TextUtils.isEmpty(productKey)){
			productKey="nq.1";
		}
		
		return productKey;
	}

	public String getSessionId() {
		return sessionId;
	}
	
	public String getToken() {
		return token;
	}
	
	public String getTimeStamp() {
		return timeStamp;
	}
	
	public String getClientType() {
		return clientType;
	}
	
	public String getFlagA() {
		return flagA;
	}
	
	public String getFlagB() {
		return flagB;
	}
	
	public String getFlagC() {
		return flagC;
	}
	public String getServerId() {
		return serverId;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getName() {
		return name;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getScore() {
		return score;
	}

	public String getRateExtra() {
		return rateExtra;
	}

	public String getContent() {
		return content;
	}

	public String getOffset() {
		return offset;
	}

	public String getLength() {
		return length;
	}

	public String getApkId() {
		return apkId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileRef() {
		return fileRef;
	}

	public String getApkContent() {
		return apkContent;
	}

	public String getLibFileName1() {
		return libFileName1;
	}

	public String getLibFileName2() {
		return libFileName2;
	}
}
