/*
 * Consumes a RebootResponse element up to its end tag and returns an empty answer.
 */
package net.alnetro.linkus.sdk.cwmprpc;

import org.xmlpull.v1.XmlPullParser;

public class RebootResponseProvider {

	public RebootResponse parseXml(XmlPullParser parser) throws Exception {
		ParameterList.text(parser, "RebootResponse", "");
		return new RebootResponse();
	}
}
