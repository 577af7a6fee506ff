package net.alnetro.linkus.sdk.cwmprpc;

/** A device's answer to SetParameterValues: status 0 when every value was applied. */
public class SetParameterValuesResponse {
	public int status;

	public String toXML() {
		// The closing tag is written here by name, so it must match the element name passed to
		// open.
		return CwmprpcIQ.open("SetParameterValuesResponse") + "<Status>" + status + "</Status></SetParameterValuesResponse>";
	}
}
