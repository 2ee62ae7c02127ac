package com.nq.sdk.common.report;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Records statistics events, one tab-separated line each, in events.log of the folder the caller
 * passes.
 */
public class EventReporter {

	public static void report(int id, String value, String dir) {
		append(dir, id, value);
	}

	public static void report(int id, String packageName, String name, String value, String dir) {
		append(dir, id, packageName, name, value);
	}

	public static void recordEvent(int id, int count, String value, String dir) {
		append(dir, id, String.valueOf(count), value);
	}

	public static void recordUrlEvent(int id, String url, String value1, String value2, String dir) {
		append(dir, id, url, value1, value2);
	}

	/**
	 * Synchronized on the class, so lines written from different threads never interleave in the
	 * file.
	 */
	private static synchronized void append(String dir, int id, String... values) {
		StringBuilder line = new StringBuilder().append(System.currentTimeMillis()).append('\t').append(id);
		for (String value : values) {
			// Tabs and newlines inside a value become spaces, so each event stays on one line with
			// fixed fields. A null value becomes an empty field.
			line.append('\t').append(value == null ? "" : value.replace('\t', ' ').replace('\n', ' '));
		}
		try {
			// The true flag appends to the file and creates it if missing. The folder itself must
			// already exist.
			FileWriter writer = new FileWriter(new File(dir, "events.log"), true);
			try {
				writer.write(line.append('\n').toString());
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// Statistics are best effort; a full or missing folder loses the event.
		}
	}
}
