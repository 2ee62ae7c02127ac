package com.nq.sdk.antispam.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Reads the link and the text of a WAP push: a Service Indication (SI) or Service Loading (SL)
 * message in WBXML.
 */
public class WapPushParser {
	private static final int SWITCH_PAGE = 0x00;
	private static final int END = 0x01;
	private static final int STR_I = 0x03;
	private static final int STR_T = 0x83;
	private static final int OPAQUE = 0xC3;
	private static final int PUBLIC_ID_SL = 0x06;
	private static final String[] VALUES = { ".com/", ".edu/", ".net/", ".org/" };

	private final byte[] data;
	private int pos;
	private byte[] strings;
	private String href;
	private final StringBuilder content = new StringBuilder();

	public WapPushParser(byte[] wbxml) {
		this.data = wbxml;
		// Byte 0 is the WBXML version and is skipped.
		pos = 1; // version
		int publicId = readInt();
		if (publicId == 0) {
			// A public id of 0 means the id follows as a string-table offset.
			readInt(); // the public id as a string-table index
		}
		readInt(); // charset, UTF-8 assumed
		int tableLength = readInt();
		// STR_T offsets index into this copy of the string table.
		strings = Arrays.copyOfRange(data, pos, pos + tableLength);
		pos += tableLength;
		boolean sl = publicId == PUBLIC_ID_SL;
		while (pos < data.length) {
			int token = data[pos++] & 0xFF;
			if (token == SWITCH_PAGE) {
				// SWITCH_PAGE is followed by one page byte, which is skipped.
				pos++;
			} else if (token == STR_I || token == STR_T) {
				content.append(readString(token));
			} else if (token == OPAQUE) {
				// OPAQUE data is a length followed by that many bytes, all skipped.
				pos += readInt();
			} else if (token != END && (token & 0x80) != 0) {
				readAttributes(sl);
			}
		}
	}

	/** The link of the message, null when it has none. */
	public String getHref() {
		return href;
	}

	/** The text of the message, "" when it has none. */
	public String getContent() {
		return content.toString();
	}

	private void readAttributes(boolean sl) {
		StringBuilder value = null;
		int token;
		// The attribute list runs to its END token.
		while ((token = data[pos++] & 0xFF) != END) {
			if (token == STR_I || token == STR_T) {
				String text = readString(token);
				if (value != null) {
					value.append(text);
				}
			} else if (token == OPAQUE) {
				pos += readInt();
			} else if (token >= 0x85 && token <= 0x88) {
				if (value != null) {
					value.append(VALUES[token - 0x85]);
				}
			} else if (token < 0x80) {
				// A new attribute closes any href being built and starts a new one only if it is
				// an href token.
				String prefix = hrefPrefix(token, sl);
				if (value != null) {
					// A later href attribute replaces an earlier one.
					href = value.toString();
				}
				value = prefix != null ? new StringBuilder(prefix) : null;
			}
		}
		if (value != null) {
			href = value.toString();
		}
	}

	/** The start of the link an attribute token begins, null for any other attribute. */
	private static String hrefPrefix(int token, boolean sl) {
		int first = sl ? 0x08 : 0x0B;
		switch (token - first) {
			case 0:
				return "";
			case 1:
				return "http://";
			case 2:
				return "http://www.";
			case 3:
				return "https://";
			case 4:
				return "https://www.";
			default:
				return null;
		}
	}

	private String readString(int token) {
		byte[] source = data;
		int start = pos;
		if (token == STR_T) {
			source = strings;
			// For STR_T only the offset is read from data; the text lives in the string table.
			start = readInt();
		}
		int end = start;
		// Stops at the NUL or at the end of the array if the string is unterminated.
		while (end < source.length && source[end] != 0) {
			end++;
		}
		if (token == STR_I) {
			// Inline strings are skipped past their NUL.
			pos = end + 1;
		}
		try {
			return new String(source, start, end - start, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8.
			throw new IllegalStateException(e);
		}
	}

	/** A WBXML multi-byte integer: 7 bits a byte, high bit set on all but the last. */
	private int readInt() {
		int value = 0;
		int b;
		do {
			b = data[pos++] & 0xFF;
			// For example, bytes 0x81 0x20 give (1 << 7) | 0x20 = 160.
			value = (value << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);
		return value;
	}
}
