/*
 * Column names of the alarm info table, extending BaseTableColumns so listColumns returns these
 * plus _id.
 */
package net.alnetro.juketek.db.tables;

import java.io.Serializable;

public class AlarmInfoTableColumns extends BaseTableColumns implements Serializable {
	private static final long serialVersionUID = 2355818837281743876L;
	
	public static final String KEY_DEVICE_JID = "device_jid";
	public static final String KEY_TEXT = "text";
	public static final String KEY_TIME = "time";
	public static final String KEY_TYPE = "type";
	public static final String KEY_READ = "read";
	/**
	 * The constant is KEY_DISPOSE, but the column is dispose_type.
	 */
	public static final String KEY_DISPOSE = "dispose_type";
	public static final String KEY_INVITE_UID = "invite_uid";
	public static final String KEY_INVITE_NICKNAME = "invite_nickname";
	public static final String KEY_DEV_NICKNAME = "dev_nickname";
	public static final String KEY_AUTH = "auth";
}
