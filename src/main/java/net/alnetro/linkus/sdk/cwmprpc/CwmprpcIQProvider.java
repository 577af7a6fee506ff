package net.alnetro.linkus.sdk.cwmprpc;

import java.io.ByteArrayInputStream;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a CWMP query IQ payload and fills in whichever request or response element it finds;
 * elements that don't match stay null on the returned object.
 */
public class CwmprpcIQProvider implements IQProvider {

	public CwmprpcIQProvider() {
		super();
	}

	@Override
	public CwmprpcIQ parseIQ(XmlPullParser parser) throws Exception {
		CwmprpcIQ iQ = new CwmprpcIQ();
		boolean done = false;

		// Reads until the closing "query" tag, so the parser must be positioned inside a query
		// element; an end of document first makes next() throw instead of returning.
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String namespace = parser.getNamespace();
				if ("GetParameterValuesResponse".equals(name) && "urn:dslforum-org:cwmp-1-0".equals(namespace)) {
					iQ.getParameterValuesResponse = new GetParameterValuesResponseProvider().parseXml(parser);
				} else if ("SetParameterValuesResponse".equals(name) && "urn:dslforum-org:cwmp-1-0".equals(namespace)) {
					iQ.setParameterValuesResponse = new SetParameterValuesResponseProvider().parseXml(parser);
				} else if ("FactoryResetResponse".equals(name) && "urn:dslforum-org:cwmp-1-0".equals(namespace)) {
					iQ.factoryResetResponse = new FactoryResetResponseProvider().parseXml(parser);
				} else if ("RebootResponse".equals(name) && "urn:dslforum-org:cwmp-1-0".equals(namespace)) {
					iQ.rebootResponse = new RebootResponseProvider().parseXml(parser);
				} else if ("DownloadResponse".equals(name) && "urn:dslforum-org:cwmp-1-0".equals(namespace)) {
					iQ.downloadResponse = new DownloadResponseProvider().parseXml(parser);
				} else if ("Inform".equals(name) && "urn:dslforum-org:cwmp-1-0".equals(namespace)) {
					iQ.inform = new InformProvider().parseXml(parser);
				} else if ("DataTransferResponse".equals(name) && "urn:dslforum-org:cwmp-1-0".equals(namespace)) {
					iQ.dataTransferResponse = new DataTransferResponseProvider().parseXml(parser);
				} else if ("GetParameterValues".equals(name)) {
					iQ.getParameterValues = new GetParameterValuesProvider().parseXml(parser);
				} else if ("SetParameterValues".equals(name)) {
					iQ.setParameterValues = new SetParameterValuesProvider().parseXml(parser);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		return iQ;
	}

	/**
	 * Any parse failure is printed and an empty CwmprpcIQ is returned rather than thrown, so
	 * callers can't tell bad XML from an empty query.
	 */
	public CwmprpcIQ parseIQ(String xml) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// Namespace processing must be on, or getNamespace() returns an empty string and no
			// response branch above ever matches.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
			return parseIQ(parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CwmprpcIQ();
	}
}
