/*
 * Holds the envelope fields of a cloud server reply: the request and response ids, status code,
 * error message and server time. All of them are strings that stay null until their setter is
 * called.
 */
package com.nq.sdk.scan.cloud.bean;

public class CloudServerReply {
		
	private String requestId;

	private String responseId;

	private String statusCode;
	
	private String errorMessage;
	
	private String serverTime;

	public String getResponseId() {
		return responseId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	
}
