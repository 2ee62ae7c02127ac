package com.nq.sdk.net.approtocol;

import android.content.Context;

import com.nq.sdk.net.http.HttpClient;
import com.nq.sdk.net.http.HttpResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The AV protocol's transport: posts on the caller's thread (each processor runs on its own) and
 * hands the reply to the listener, or streams it into a file.
 */
public class HttpConnection {
	private final HttpResponseListener listener;
	private volatile HttpURLConnection connection;
	private volatile boolean cancelled;

	public HttpConnection(Context context, HttpResponseListener listener) {
		this.listener = listener;
	}

	public void send(String url, byte[] body) throws IOException {
		exchange(url, body, null);
	}

	/** Like send, but the reply body goes raw into the file and the listener gets no bytes. */
	public void sendToFile(String url, byte[] body, String filePath) throws IOException {
		exchange(url, body, filePath);
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	private void exchange(String url, byte[] body, String filePath) throws IOException {
		// Reset for each exchange, so a cancel of an earlier exchange does not silence this one. A
		// cancel that comes before this line is lost.
		cancelled = false;
		byte[] reply = null;
		int code;
		try {
			HttpURLConnection c = HttpClient.post(url, body, 0, body.length, null);
			// Stored before the body is read so that cancel can disconnect mid-transfer.
			connection = c;
			code = HttpClient.status(c);
			if (code == 0) {
				// The content length is -1 when the server sends none.
				listener.onContentLengthReceived(c.getContentLength());
				ByteArrayOutputStream memory = new ByteArrayOutputStream();
				// With a file as the target, memory stays empty and the reply passed on is null.
				OutputStream sink = filePath != null ? new FileOutputStream(filePath) : memory;
				InputStream in = c.getInputStream();
				try {
					byte[] buffer = new byte[8192];
					long received = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						sink.write(buffer, 0, n);
						received += n;
						listener.onProgress(received);
					}
				} finally {
					in.close();
					sink.close();
				}
				reply = filePath == null ? memory.toByteArray() : null;
			}
		} catch (IOException e) {
			// Any I/O failure reports -1, including the one a cancel's disconnect causes.
			code = -1;
		}
		// After a cancel, no response is delivered at all.
		if (!cancelled) {
			listener.onResponse(code, reply);
		}
	}
}
