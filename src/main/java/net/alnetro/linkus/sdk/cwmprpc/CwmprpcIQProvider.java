/*
 * Turns the child elements of a CWMP RPC query IQ into a CwmprpcIQ whose fields each hold one
 * parsed RPC body. The pull-parser overload walks events until the closing query tag. It hands
 * each recognized start tag to a provider that consumes that element, and stores the result in the
 * matching field. The string overload builds a namespace-aware parser over the UTF-8 bytes of the
 * text and delegates to the pull-parser overload.
 */
package net.alnetro.linkus.sdk.cwmprpc;

import java.io.ByteArrayInputStream;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CwmprpcIQProvider implements IQProvider {

	public CwmprpcIQProvider() {
		super();
	}

	@Override
	public CwmprpcIQ parseIQ(XmlPullParser parser) throws Exception {
		CwmprpcIQ iq = new CwmprpcIQ();
		boolean done = false;

		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String namespace = parser.getNamespace();
				if ("GetParameterValuesResponse".equals(name) && CwmprpcIQ.CWMP_NAMESPACE.equals(namespace)) {
					iq.getParameterValuesResponse = new GetParameterValuesResponseProvider().parseXml(parser);
				} else if ("SetParameterValuesResponse".equals(name) && CwmprpcIQ.CWMP_NAMESPACE.equals(namespace)) {
					iq.setParameterValuesResponse = new SetParameterValuesResponseProvider().parseXml(parser);
				} else if ("FactoryResetResponse".equals(name) && CwmprpcIQ.CWMP_NAMESPACE.equals(namespace)) {
					iq.factoryResetResponse = new FactoryResetResponseProvider().parseXml(parser);
				} else if ("RebootResponse".equals(name) && CwmprpcIQ.CWMP_NAMESPACE.equals(namespace)) {
					iq.rebootResponse = new RebootResponseProvider().parseXml(parser);
				} else if ("DownloadResponse".equals(name) && CwmprpcIQ.CWMP_NAMESPACE.equals(namespace)) {
					iq.downloadResponse = new DownloadResponseProvider().parseXml(parser);
				} else if ("Inform".equals(name) && CwmprpcIQ.CWMP_NAMESPACE.equals(namespace)) {
					iq.inform = new InformProvider().parseXml(parser);
				} else if ("DataTransferResponse".equals(name) && CwmprpcIQ.CWMP_NAMESPACE.equals(namespace)) {
					iq.dataTransferResponse = new DataTransferResponseProvider().parseXml(parser);
				} else if ("GetParameterValues".equals(name)) {
					iq.getParameterValues = new GetParameterValuesProvider().parseXml(parser);
				} else if ("SetParameterValues".equals(name)) {
					iq.setParameterValues = new SetParameterValuesProvider().parseXml(parser);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// The loop ends at the first end tag whose local name is query, whatever its
				// namespace.
				if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		return iq;
	}

	public CwmprpcIQ parseIQ(String xml) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// Namespace processing must be on, otherwise getNamespace() returns an empty string
			// and none of the CWMP_NAMESPACE branches would match.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
			return parseIQ(parser);
		} catch (Exception e) {
			// Any exception, including a parse error, is only printed, and the caller then gets an
			// empty CwmprpcIQ rather than null or a thrown error.
			e.printStackTrace();
		}
		return new CwmprpcIQ();
	}
}
