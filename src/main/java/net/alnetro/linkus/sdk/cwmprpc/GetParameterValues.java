/*
 * Builds the GetParameterValues request from names kept in the order added, duplicates included.
 */
package net.alnetro.linkus.sdk.cwmprpc;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/** Asks a device for the values of the named parameters. */
public class GetParameterValues {
	public final List<String> parameterNames = new ArrayList<String>();

	public void addParamter(String name) {
		parameterNames.add(name);
	}

	public String toXML() {
		StringBuilder buf = new StringBuilder(CwmprpcIQ.open("GetParameterValues")).append("<ParameterNames>");
		for (String name : parameterNames) {
			// Each name is escaped for XML in its own element, so "a&b" becomes
			// <string>a&amp;b</string>.
			buf.append("<string>").append(StringUtils.escapeForXML(name)).append("</string>");
		}
		return buf.append("</ParameterNames></GetParameterValues>").toString();
	}
}
