package com.nq.sdk.net.parser;

import android.util.Xml;

import com.nq.sdk.net.config.NetConstants;
import com.nq.sdk.scan.cloud.bean.AppRecord;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Reads back the protection lists ProtectionDataManager writes: config type 0, 1 and 2 are the P, F
 * and G software libs (apps by package), 3 the Furls and 4 the buy URLs.
 */
public class UrlListParser {
	/**
	 * Indexed by config type, so the order must stay P, F, G, Furl, buy URL. A type outside 0 to 4
	 * throws ArrayIndexOutOfBoundsException at the first start tag.
	 */
	private static final String[] ENTRY_TAGS = { "PSoftware", "FSoftware", "GSoftware", "Furl", "EBuyUrl" };

	/** The URLs of a URL list. */
	public static HashSet parseSet(InputStream in, int configType) throws XmlPullParserException, IOException {
		HashSet<String> urls = new HashSet<String>();
		XmlPullParser parser = entries(in);
		while (next(parser, configType)) {
			// An entry without a url attribute adds null. Repeated URLs collapse into one element.
			urls.add(parser.getAttributeValue(null, NetConstants.ATTR_URL));
		}
		return urls;
	}

	/** The apps of a software lib, by package name. */
	public static HashMap<String, AppRecord> parseMap(InputStream in, int configType)
			throws XmlPullParserException, IOException {
		HashMap<String, AppRecord> apps = new HashMap<String, AppRecord>();
		XmlPullParser parser = entries(in);
		while (next(parser, configType)) {
			AppRecord record = new AppRecord();
			record.setPkgName(parser.getAttributeValue(null, "pkgName"));
			record.setClassName(parser.getAttributeValue(null, "class"));
			// A later entry with the same package replaces the earlier one.
			apps.put(record.getPkgName(), record);
		}
		return apps;
	}

	private static XmlPullParser entries(InputStream in) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		// The encoding is given, so the stream is read as UTF-8.
		parser.setInput(in, "UTF-8");
		return parser;
	}

	/** Moves to the next entry element of the list; false at the end of the document. */
	private static boolean next(XmlPullParser parser, int configType) throws XmlPullParserException, IOException {
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			// Matched by tag name at any depth. Other elements, text and end tags are skipped.
			if (event == XmlPullParser.START_TAG && parser.getName().equals(ENTRY_TAGS[configType])) {
				return true;
			}
		}
		// An empty list ends here at once, giving an empty set or map.
		return false;
	}
}
