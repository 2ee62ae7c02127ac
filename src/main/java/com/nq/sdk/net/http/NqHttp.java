package com.nq.sdk.net.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Posts a request on the caller's thread and streams the reply to the callback.
 */
public class NqHttp {
	private final HttpCallback callback;

	public NqHttp(Context context, HttpCallback callback) {
		this.callback = callback;
	}

	/**
	 * @return 0 when the whole reply was received, else the HTTP status, or -1 when the server
	 *         could not be reached or the callback cancelled
	 */
	public int post(String url, byte[] body) {
		try {
			HttpURLConnection c = HttpClient.post(url, body, 0, body.length, null);
			int code = HttpClient.status(c);
			// A non-200 reply returns its status without reading the body or calling the callback.
			if (code != 0) {
				return code;
			}
			// The content length is -1 when the server sends none.
			callback.onContentLength(c.getContentLength());
			InputStream in = c.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				long received = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					// Checked after a chunk is read but before it is handed over, so a cancel
					// drops that chunk. The finally block still closes the stream.
					if (callback.isCancelled()) {
						return -1;
					}
					callback.onReceive(buffer, n);
					received += n;
					callback.onProgress(received);
				}
			} finally {
				in.close();
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
