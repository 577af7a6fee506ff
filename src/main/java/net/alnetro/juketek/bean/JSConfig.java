/*
 * Carries the user and device LIDs, online and auth states, token, device type and URL prefix
 * handed to a web page, with defaults for phonemac and lang.
 */
package net.alnetro.juketek.bean;

import java.io.Serializable;

public class JSConfig implements Serializable {

	private static final long serialVersionUID = 4645946573781802482L;

	public String userlid;
	public String devicelid;
	public String online;
	public String auth;
	public String token;
	public String phonemac = "";
	public int devicetype;
	public String urlprefix;
	public int width;

	public String lang = "en";

	public JSConfig() {
	}

	/**
	 * phonemac, width and lang keep their field defaults.
	 */
	public JSConfig(String mlid, String deviceLID, String online, String auth, String token, int devicetype, String urlPrefix) {
		this.userlid = mlid;
		this.devicelid = deviceLID;
		this.online = online;
		this.auth = auth;
		this.token = token;
		this.devicetype = devicetype;
		this.urlprefix = urlPrefix;
	}
}
