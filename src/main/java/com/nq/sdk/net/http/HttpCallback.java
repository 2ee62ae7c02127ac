package com.nq.sdk.net.http;

import java.io.IOException;

/**
 * Receives the reply of an NqHttp request as it arrives.
 */
public interface HttpCallback {
	/**
	 * Only the first length bytes of data are valid, and the same array is refilled for the next
	 * chunk.
	 */
	void onReceive(byte[] data, int length) throws IOException;

	/**
	 * Checked before each chunk is passed on. Returning true makes post return -1.
	 */
	boolean isCancelled();

	void onContentLength(long length);

	void onProgress(long received);
}
