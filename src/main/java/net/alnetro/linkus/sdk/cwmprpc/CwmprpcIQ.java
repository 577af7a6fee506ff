package net.alnetro.linkus.sdk.cwmprpc;

import net.alnetro.linkus.sdk.LinkusException;

import org.jivesoftware.smack.packet.IQ;

/**
 * A TR-069 (CWMP) call between the app and a device, carried in an IQ's &lt;query xmlns="urn:linkus:cwmprpc"&gt;.
 * The RPC elements inside are in the CWMP namespace; the fields hold those that were parsed, and a
 * request may carry its RPC as raw XML instead (setCwmprpcQueryStr).
 */
public class CwmprpcIQ extends IQ {
	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "urn:linkus:cwmprpc";
	public static final String CWMP_NAMESPACE = "urn:dslforum-org:cwmp-1-0";

	public GetParameterValues getParameterValues;
	public SetParameterValues setParameterValues;
	public GetParameterValuesResponse getParameterValuesResponse;
	public SetParameterValuesResponse setParameterValuesResponse;
	public FactoryResetResponse factoryResetResponse;
	public RebootResponse rebootResponse;
	public DownloadResponse downloadResponse;
	public Inform inform;
	public DataTransferResponse dataTransferResponse;

	private String cwmprpcQueryStr;

	/** RPC elements as XML (from a control page), sent inside the query as they are. */
	public void setCwmprpcQueryStr(String xml) {
		this.cwmprpcQueryStr = xml;
	}

	/** The GetParameterValues answer; -1010 when the device did not give one. */
	public GetParameterValuesResponse readGetParameterValuesResponse() throws LinkusException {
		if (getParameterValuesResponse == null) {
			throw new LinkusException(-1010, "no GetParameterValuesResponse");
		}
		return getParameterValuesResponse;
	}

	/** The SetParameterValues answer; -1011 when the device did not give one. */
	public SetParameterValuesResponse readSetParameterValuesResponse() throws LinkusException {
		if (setParameterValuesResponse == null) {
			throw new LinkusException(-1011, "no SetParameterValuesResponse");
		}
		return setParameterValuesResponse;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"" + NAMESPACE + "\">");
		if (cwmprpcQueryStr != null) {
			// Sent without escaping: it must be well-formed XML of CWMP elements, and it goes
			// before any element built from a field.
			buf.append(cwmprpcQueryStr);
		}
		// Every non-null field is written, in this fixed order, so one query can carry several RPC
		// elements.
		if (getParameterValues != null) {
			buf.append(getParameterValues.toXML());
		}
		if (setParameterValues != null) {
			buf.append(setParameterValues.toXML());
		}
		if (getParameterValuesResponse != null) {
			buf.append(getParameterValuesResponse.toXML());
		}
		if (setParameterValuesResponse != null) {
			buf.append(setParameterValuesResponse.toXML());
		}
		if (factoryResetResponse != null) {
			buf.append(factoryResetResponse.toXML());
		}
		if (rebootResponse != null) {
			buf.append(rebootResponse.toXML());
		}
		if (downloadResponse != null) {
			buf.append(downloadResponse.toXML());
		}
		if (inform != null) {
			buf.append(inform.toXML());
		}
		if (dataTransferResponse != null) {
			buf.append(dataTransferResponse.toXML());
		}
		return buf.append("</query>").toString();
	}

	/** The element's start tag in the CWMP namespace. */
	static String open(String name) {
		// Each RPC element declares the CWMP namespace itself, so its children fall in that
		// namespace, not the query's.
		return "<" + name + " xmlns=\"" + CWMP_NAMESPACE + "\">";
	}
}
