package net.alnetro.linkus.sdk.cwmprpc;

import java.util.Map;

/** A device's values for the parameters asked for; names it does not know are absent. */
public class GetParameterValuesResponse {
	public Map<String, String> parameterList;

	public String getParameter(String name) {
		// Null for a name not returned or before parsing; an empty Value gives an empty string.
		return parameterList == null ? null : parameterList.get(name);
	}

	public String toXML() {
		return CwmprpcIQ.open("GetParameterValuesResponse") + ParameterList.toXML(parameterList)
				+ "</GetParameterValuesResponse>";
	}
}
