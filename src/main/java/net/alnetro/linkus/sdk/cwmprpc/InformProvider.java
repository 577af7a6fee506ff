/*
 * Parses an Inform element child by child until its end tag. Reason maps to the enum by exact
 * name, Alarm opens an alarm that the Text and Time after it fill, and a ParameterList becomes the
 * changed-values map.
 */
package net.alnetro.linkus.sdk.cwmprpc;

import org.xmlpull.v1.XmlPullParser;

public class InformProvider {

	/** An unknown Reason leaves reason null. */
	public Inform parseXml(XmlPullParser parser) throws Exception {
		Inform inform = new Inform();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("Reason".equals(name)) {
					String reason = parser.nextText().trim();
					for (Inform.Reason r : Inform.Reason.values()) {
						if (r.name().equals(reason)) {
							inform.reason = r;
						}
					}
				} else if ("Alarm".equals(name)) {
					// Text and Time are taken only once an Alarm has been opened; if they come
					// before it they are skipped.
					inform.alarm = new Inform.Alarm();
				} else if ("Text".equals(name) && inform.alarm != null) {
					inform.alarm.text = parser.nextText();
				} else if ("Time".equals(name) && inform.alarm != null) {
					// Time is epoch seconds, parsed as a long after trimming.
					inform.alarm.time = Long.parseLong(parser.nextText().trim());
				} else if ("ParameterList".equals(name)) {
					inform.configChangedList = ParameterList.parse(parser, "ParameterList");
				}
			} else if (event == XmlPullParser.END_TAG && "Inform".equals(parser.getName())) {
				return inform;
			}
		}
	}
}
