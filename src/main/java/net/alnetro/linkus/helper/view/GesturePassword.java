package net.alnetro.linkus.helper.view;

/**
 * Whether the gesture lock is on: the current user has a pattern in ViewHelper's store.
 */
public final class GesturePassword {

	private GesturePassword() {
	}

	/**
	 * False until a ViewHelper exists and its selected user has a stored pattern.
	 */
	public static boolean isEnabled() {
		return ViewHelper.getInstance() != null && ViewHelper.getInstance().isPatternSet();
	}
}
