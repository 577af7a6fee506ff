/*
 * Reads Status and Progress from a DownloadResponse element as integers and stops at its end tag.
 * A missing child leaves its field 0, and non-numeric text throws NumberFormatException.
 */
package net.alnetro.linkus.sdk.cwmprpc;

import org.xmlpull.v1.XmlPullParser;

public class DownloadResponseProvider {

	public DownloadResponse parseXml(XmlPullParser parser) throws Exception {
		DownloadResponse response = new DownloadResponse();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG && "Status".equals(parser.getName())) {
				response.status = Integer.parseInt(parser.nextText().trim());
			} else if (event == XmlPullParser.START_TAG && "Progress".equals(parser.getName())) {
				response.progress = Integer.parseInt(parser.nextText().trim());
			} else if (event == XmlPullParser.END_TAG && "DownloadResponse".equals(parser.getName())) {
				return response;
			}
		}
	}
}
