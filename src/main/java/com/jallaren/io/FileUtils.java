package com.jallaren.io;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Copies the stream into the file, creating its folder, and closes the stream.
	 */
	public static void copyStreamToFile(Context context, InputStream in, File target) throws IOException {
		try {
			// The stream is closed even when creating the folder or the output file fails.
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				// The output is closed before the input, and on error paths as well.
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static byte[] readFileBytes(String path) throws IOException {
		File file = new File(path);
		// The array is sized from the file length at this moment, and the loop reads until the
		// array is full.
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int offset = 0;
			while (offset < data.length) {
				int read = in.read(data, offset, data.length - offset);
				// A file that shrank during the read ends early and is reported as an error rather
				// than returned short.
				if (read < 0) {
					throw new IOException("Unexpected end of " + path);
				}
				offset += read;
			}
		} finally {
			in.close();
		}
		return data;
	}

	/**
	 * Closes the stream, if there is one, on paths where an error is already being handled.
	 */
	public static void closeQuietly(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
