/*
 * Consumes a DataTransferResponse element up to its end tag and returns an empty answer.
 */
package net.alnetro.linkus.sdk.cwmprpc;

import org.xmlpull.v1.XmlPullParser;

public class DataTransferResponseProvider {

	public DataTransferResponse parseXml(XmlPullParser parser) throws Exception {
		ParameterList.text(parser, "DataTransferResponse", "");
		return new DataTransferResponse();
	}
}
