package com.nq.sdk.net.http;

/**
 * What a transport reports about one request. Each transport calls its own subset: HttpConnection
 * onContentLengthReceived, onProgress and onResponse; HttpClient onSendProgress, onResponseStart,
 * onReceiveProgress and onHttpResult; UploadRequest onUploadProgress, onResponse and onComplete.
 * Error codes are 0 for success, else the HTTP status or -1 when the server could not be reached.
 */
public interface HttpResponseListener {
	/**
	 * Every method defaults to doing nothing, so a listener overrides only what its transport
	 * calls.
	 */
	default void onResponse(int errorCode, byte[] data) {
	}

	default void onContentLengthReceived(long length) {
	}

	default void onProgress(long received) {
	}

	default void onDownloadChunk(long count) {
	}

	default void onHttpResult(int errorCode, byte[] data) {
	}

	default void onSendProgress(long sent) {
	}

	default void onResponseStart(long length) {
	}

	default void onReceiveProgress(long received) {
	}

	default void onUploadProgress(long sent) {
	}

	default void onComplete(long total) {
	}
}
