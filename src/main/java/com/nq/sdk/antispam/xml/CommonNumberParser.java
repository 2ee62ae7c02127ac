/*
 * Reads an XML stream into a map from the first attribute to the second attribute of each
 * CommonPhoneNumber element, matched case-insensitively; all other tags are skipped.
 */
package com.nq.sdk.antispam.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonNumberParser {

	public Map parseNumbers(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		int event = parser.getEventType();
		Map numbersList = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				// START_DOCUMENT is the pull parser's first event, so the map exists before any
				// tag is put into it.
				numbersList = new HashMap();
				break;
			case XmlPullParser.START_TAG:
				if ("CommonPhoneNumber".equalsIgnoreCase(parser.getName())) {
					// Attributes are read by position, not by name, so their order in the XML
					// matters; a repeated key keeps the last value.
					numbersList.put(parser.getAttributeValue(0), parser.getAttributeValue(1));
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			event = parser.next();
		}
		return numbersList;
	}
}
