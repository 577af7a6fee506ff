/*
 * Consumes a FactoryResetResponse element up to its end tag and returns an empty answer.
 */
package net.alnetro.linkus.sdk.cwmprpc;

import org.xmlpull.v1.XmlPullParser;

public class FactoryResetResponseProvider {

	public FactoryResetResponse parseXml(XmlPullParser parser) throws Exception {
		ParameterList.text(parser, "FactoryResetResponse", "");
		return new FactoryResetResponse();
	}
}
