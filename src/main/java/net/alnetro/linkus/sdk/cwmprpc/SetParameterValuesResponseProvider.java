/*
 * Reads the Status text of a SetParameterValuesResponse; a missing Status becomes -1, so it never
 * reads as success (0).
 */
package net.alnetro.linkus.sdk.cwmprpc;

import org.xmlpull.v1.XmlPullParser;

public class SetParameterValuesResponseProvider {

	public SetParameterValuesResponse parseXml(XmlPullParser parser) throws Exception {
		SetParameterValuesResponse response = new SetParameterValuesResponse();
		String status = ParameterList.text(parser, "SetParameterValuesResponse", "Status");
		response.status = status == null ? -1 : Integer.parseInt(status.trim());
		return response;
	}
}
