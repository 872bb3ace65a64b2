/*
 * Builds a MimeTypeTable from an XML resource by walking pull-parser events until the document
 * ends, adding one mapping for each type element from its extension and mimetype attributes.
 */
package com.beldarex.gsisafe;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MimeTypeParser {

	private XmlPullParser parser;
	private MimeTypeTable table;

	public MimeTypeTable parse(XmlResourceParser theParser) throws IOException,
			XmlPullParserException {
		parser = theParser;
		table = new MimeTypeTable();

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name;
			// getName is null for events that are not tags, but its value is only read in the tag
			// cases.
			name = parser.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (!name.equals("MimeTypes")) {
					if (name.equals("type")) {
						String ext = parser.getAttributeValue(null, "extension");
						String type = parser.getAttributeValue(null, "mimetype");
						table.addMapping(ext, type);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (name.equals("MimeTypes")) {
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}

		return table;
	}
}
