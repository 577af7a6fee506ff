/*
 * Parses a GetParameterValuesResponse into a name-to-value map in document order, reading up to
 * the response's end tag.
 */
package net.alnetro.linkus.sdk.cwmprpc;

import org.xmlpull.v1.XmlPullParser;

public class GetParameterValuesResponseProvider {

	public GetParameterValuesResponse parseXml(XmlPullParser parser) throws Exception {
		GetParameterValuesResponse response = new GetParameterValuesResponse();
		response.parameterList = ParameterList.parse(parser, "GetParameterValuesResponse");
		return response;
	}
}
