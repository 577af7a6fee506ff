/*
 * Reads a SetParameterValues request into name-value pairs: for each ParameterValueStruct it
 * remembers the Name text and pairs it with the following Value text, stopping at the request's
 * closing tag.
 */
package net.alnetro.linkus.sdk.cwmprpc;

import org.xmlpull.v1.XmlPullParser;

public class SetParameterValuesProvider {

	public SetParameterValuesProvider() {
		super();
	}

	public SetParameterValues parseXml(XmlPullParser parser) throws Exception {
		SetParameterValues setParameterValues = new SetParameterValues();
		boolean done = false;
		String keyName = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("ParameterValueStruct")) {
					// Cleared for each struct, so a Value with no preceding Name is passed with a
					// null key instead of the previous struct's name.
					keyName = null;
				} else if (name.equals("Name")) {
					keyName = parser.nextText();
				} else if (name.equals("Value")) {
					setParameterValues.putParamter(keyName, parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("SetParameterValues".equals(parser.getName())) {
					done = true;
				}
			}
		}
		return setParameterValues;
	}

}
