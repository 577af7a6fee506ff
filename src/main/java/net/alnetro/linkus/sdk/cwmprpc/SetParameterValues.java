/*
 * Builds a SetParameterValues request from name-value pairs in insertion order; putting a name
 * again replaces its value but keeps its first position.
 */
package net.alnetro.linkus.sdk.cwmprpc;

import java.util.LinkedHashMap;
import java.util.Map;

/** Gives a device new values for the named parameters. */
public class SetParameterValues {
	public final Map<String, String> parameterList = new LinkedHashMap<String, String>();

	public void putParamter(String name, String value) {
		parameterList.put(name, value);
	}

	public String toXML() {
		return CwmprpcIQ.open("SetParameterValues") + ParameterList.toXML(parameterList) + "</SetParameterValues>";
	}
}
