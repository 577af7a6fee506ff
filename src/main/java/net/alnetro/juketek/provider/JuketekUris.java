package net.alnetro.juketek.provider;

import android.net.Uri;

public final class JuketekUris {

	public static final Uri alarmInfoUri = Uri.parse("content://net.alnetro.juketek/alarm_info");
	/**
	 * Append a row id to address one row; observed as is, it reports every row's change.
	 */
	public static final Uri alarmInfoIdUri = Uri.parse("content://net.alnetro.juketek/alarm_info");
	public static final Uri rosterItemsUri = Uri.parse("content://net.alnetro.juketek/roster_items");
	public static final Uri rosterItemsIdUri = Uri.parse("content://net.alnetro.juketek/roster_items");
	public static final Uri deviceInfoUri = Uri.parse("content://net.alnetro.juketek/device_info");

}
