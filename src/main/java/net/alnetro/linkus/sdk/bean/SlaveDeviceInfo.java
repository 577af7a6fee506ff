package net.alnetro.linkus.sdk.bean;

import java.io.Serializable;

/** A device attached behind a Wi-Fi device: its type and firmware version. */
public class SlaveDeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String Type;
	public String Version;
}
