package net.alnetro.linkus.sdk.bean;

import java.io.Serializable;

/** An account a device is shared with, and what it may do (2 control, 3 read). */
public class AuthedUser implements Serializable {
	/**
	 * Fixed, so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	public String uid;
	public String mobile;
	public int auth;
}
