/*
 * Holds the device id, user name, mobile, service type, description and address for a service
 * request.
 */
package net.alnetro.juketek.bean;

import java.io.Serializable;

public class ShangBaoServiceInfo implements Serializable {

	private static final long serialVersionUID = 2653428253860061861L;

	public String device_id;
	public String username;
	public String mobile;
	public String serve_type;
	public String serve_desc;
	public String address;
}
