package net.alnetro.linkus.sdk.bean;

import java.io.Serializable;

/** A firmware image newer than the device's: its version, notes, URL, MD5 and TR-069 file type. */
public class FirmwareUpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String version;
	public String descript;
	public String ftp_url;
	public String md5;
	public String file_type;
}
