/*
 * Collects the text of each string element inside a GetParameterValues request, in document order,
 * stopping at the request's closing tag.
 */
package net.alnetro.linkus.sdk.cwmprpc;

import org.xmlpull.v1.XmlPullParser;

public class GetParameterValuesProvider {

	public GetParameterValuesProvider() {
		super();
	}

	public GetParameterValues parseXml(XmlPullParser parser) throws Exception {
		GetParameterValues getParameterValues = new GetParameterValues();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// After nextText() the parser sits on the string end tag, which the next loop pass
				// steps over.
				if (name.equals("string")) {
					getParameterValues.addParamter(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("GetParameterValues".equals(parser.getName())) {
					done = true;
				}
			}
		}
		return getParameterValues;
	}

}
