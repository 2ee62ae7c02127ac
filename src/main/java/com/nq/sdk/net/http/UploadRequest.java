/*
 * Runs each uploadFile call as one POST on a new thread: it sends a byte range of the file, then
 * reports the status and reply through onResponse and onComplete.
 */
package com.nq.sdk.net.http;

import android.content.Context;

import com.jallaren.io.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Uploads a byte range of a file on its own thread.
 */
public class UploadRequest {
	private final HttpResponseListener listener;
	private volatile boolean stopped;

	public UploadRequest(Context context, HttpResponseListener listener) {
		this.listener = listener;
	}

	public void uploadFile(final String url, final String filePath, final int offset, final int length) {
		stopped = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] reply = null;
				int code;
				try {
					// Reads the whole file, then post sends bytes [offset, offset + length) in
					// chunks of at most 8192 bytes. Length 20000 reports progress 8192, 16384 and
					// 20000.
					HttpURLConnection c = HttpClient.post(url, FileUtils.readFileBytes(filePath), offset, length, listener);
					code = HttpClient.status(c);
					if (code == 0) {
						reply = HttpClient.read(c.getInputStream(), null);
					}
				} catch (IOException e) {
					code = -1;
				}
				// After stop() neither callback fires, though the request itself still runs to its
				// end.
				if (!stopped) {
					listener.onResponse(code, reply);
					listener.onComplete(length);
				}
			}
		}).start();
	}

	public void stop() {
		stopped = true;
	}
}
