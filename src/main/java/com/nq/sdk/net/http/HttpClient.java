package com.nq.sdk.net.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request on its own thread and hands the reply to the listener.
 */
public class HttpClient {
	/**
	 * In milliseconds. It applies to connecting and to each read.
	 */
	private static final int TIMEOUT = 30000;

	private final HttpResponseListener listener;
	private volatile HttpURLConnection connection;
	private volatile boolean cancelled;

	public HttpClient(Context context, HttpResponseListener listener) {
		this.listener = listener;
	}

	public void send(final String url, final byte[] body) {
		// Reset before the thread starts, so a cancel of an earlier send does not silence this
		// one.
		cancelled = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] reply = null;
				int code;
				try {
					// Stored so that cancel can disconnect it. A cancel before this assignment
					// finds nothing to close.
					connection = post(url, body, 0, body.length, listener);
					code = status(connection);
					if (code == 0) {
						listener.onResponseStart(connection.getContentLength());
						reply = read(connection.getInputStream(), listener);
					}
				} catch (IOException e) {
					code = -1;
				}
				// After a cancel, no result is delivered, even if a reply was already read.
				if (!cancelled) {
					listener.onHttpResult(code, reply);
				}
			}
		}).start();
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	/**
	 * Opens a POST of body[offset, offset + length) to url and sends it, telling the listener (if
	 * any) how much went out.
	 */
	public static HttpURLConnection post(String url, byte[] body, int offset, int length, HttpResponseListener listener)
			throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/octet-stream");
		// Fixed-length mode streams the body without buffering it. The bytes written must equal
		// length, or the request fails.
		c.setFixedLengthStreamingMode(length);
		OutputStream out = c.getOutputStream();
		try {
			int sent = 0;
			while (sent < length) {
				// The body goes out in 8 KiB chunks so progress can be reported while sending. For
				// example, 20000 bytes go as 8192, 8192 and 3616.
				int n = Math.min(8192, length - sent);
				out.write(body, offset + sent, n);
				sent += n;
				if (listener != null) {
					// Both callbacks get the same running total, so a listener sees send progress
					// through either one.
					listener.onSendProgress(sent);
					listener.onUploadProgress(sent);
				}
			}
		} finally {
			out.close();
		}
		return c;
	}

	/** 0 for HTTP 200, else the HTTP status. */
	public static int status(HttpURLConnection c) throws IOException {
		int code = c.getResponseCode();
		// Any other 2xx code, such as 204, is passed through and counts as failure.
		return code == HttpURLConnection.HTTP_OK ? 0 : code;
	}

	/** The whole stream, telling the listener (if any) how much arrived so far. */
	static byte[] read(InputStream in, HttpResponseListener listener) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (listener != null) {
					// Reports the running total received, not the size of this chunk.
					listener.onReceiveProgress(out.size());
				}
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
