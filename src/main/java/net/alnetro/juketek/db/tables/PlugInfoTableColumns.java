/*
 * Column names of the plug info table, plus the inherited _id.
 */
package net.alnetro.juketek.db.tables;

import java.io.Serializable;

public class PlugInfoTableColumns extends BaseTableColumns implements Serializable {
	private static final long serialVersionUID = -1642315664493919715L;

	public static final String KEY_DEVICE_JID = "device_jid";
	public static final String KEY_TEXT = "text";
	public static final String KEY_TIME = "time";
}
