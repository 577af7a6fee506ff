package net.alnetro.linkus.sdk.cwmprpc;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/** Name/value pairs as TR-069 writes them: ParameterList/ParameterValueStruct/Name,Value. */
final class ParameterList {
	private ParameterList() {
	}

	static String toXML(Map<String, String> values) {
		StringBuilder buf = new StringBuilder("<ParameterList>");
		// A null map writes an empty ParameterList.
		for (Map.Entry<String, String> e : values == null ? Collections.<String, String> emptyMap().entrySet() : values.entrySet()) {
			// A null value is written as an empty Value, so it parses back as an empty string, not
			// null.
			buf.append("<ParameterValueStruct><Name>").append(StringUtils.escapeForXML(e.getKey()))
					.append("</Name><Value>").append(e.getValue() == null ? "" : StringUtils.escapeForXML(e.getValue()))
					.append("</Value></ParameterValueStruct>");
		}
		return buf.append("</ParameterList>").toString();
	}

	/** Reads Name/Value pairs up to the end tag named end; a Value pairs with the Name before it. */
	static Map<String, String> parse(XmlPullParser parser, String end) throws Exception {
		Map<String, String> values = new LinkedHashMap<String, String>();
		String name = null;
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				if ("Name".equals(parser.getName())) {
					name = parser.nextText();
				} else if ("Value".equals(parser.getName())) {
					// A repeated name replaces the value but keeps that name's first position.
					values.put(name, parser.nextText());
				}
			} else if (event == XmlPullParser.END_TAG && end.equals(parser.getName())) {
				return values;
			}
		}
	}

	/** Skips to the end tag named end and returns the text of the last element named child, or null. */
	static String text(XmlPullParser parser, String end, String child) throws Exception {
		String text = null;
		while (true) {
			int event = parser.next();
			// child is matched at any depth, so the last such element inside wins.
			if (event == XmlPullParser.START_TAG && parser.getName().equals(child)) {
				text = parser.nextText();
			} else if (event == XmlPullParser.END_TAG && end.equals(parser.getName())) {
				return text;
			}
		}
	}
}
