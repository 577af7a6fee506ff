package net.alnetro.linkus.sdk.listener;

import net.alnetro.linkus.sdk.LinkusException;

/** A failure of the session: -1007 wrong account or password, -1009 logged in elsewhere. */
public interface ErrorListener {
	/**
	 * Also called for a failed login just before login throws the same exception.
	 */
	void onError(LinkusException e);
}
