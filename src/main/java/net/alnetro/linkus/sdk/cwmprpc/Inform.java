package net.alnetro.linkus.sdk.cwmprpc;

import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A device tells of itself: an alarm (its text Base64 of UTF-8, its time in epoch seconds) or
 * parameters whose values changed.
 */
public class Inform {
	public enum Reason {
		Alarm, ConfigChanged
	}

	public static class Alarm {
		public String text;
		public long time;
	}

	public Reason reason;
	public Alarm alarm;
	public Map<String, String> configChangedList;

	public String toXML() {
		// A null reason is written as the text "null", which the parser reads back as no reason.
		StringBuilder buf = new StringBuilder(CwmprpcIQ.open("Inform")).append("<Reason>").append(reason).append("</Reason>");
		if (alarm != null) {
			// Null text becomes an empty Text element.
			buf.append("<Alarm><Text>").append(alarm.text == null ? "" : StringUtils.escapeForXML(alarm.text))
					.append("</Text><Time>").append(alarm.time).append("</Time></Alarm>");
		}
		if (configChangedList != null) {
			buf.append(ParameterList.toXML(configChangedList));
		}
		return buf.append("</Inform>").toString();
	}
}
