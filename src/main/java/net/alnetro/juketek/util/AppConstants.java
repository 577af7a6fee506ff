package net.alnetro.juketek.util;

/**
 * Preference keys of the server environment (written by SwitchEnvironmentActivity, read at start)
 * and the built-in XMPP host.
 */
public final class AppConstants {

	/**
	 * Renaming a key leaves values stored under the old name unread.
	 */
	public static final String xmppServerKeyName = "xmpp_server";

	public static final String httpServerKeyName = "http_server";

	public static final String xmppServerHost = "xmpp.server-b.example";
}
