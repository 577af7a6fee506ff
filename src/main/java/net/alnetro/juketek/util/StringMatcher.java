package net.alnetro.juketek.util;

public final class StringMatcher {

	/**
	 * Whether value starts with keyword, ignoring case; false when either is null or empty.
	 */
	public static boolean isPrefixMatch(String value, String keyword) {
		if (value == null || keyword == null || value.length() == 0 || keyword.length() == 0) {
			return false;
		}
		// regionMatches is false when keyword is longer than value, so no length check is needed.
		return value.regionMatches(true, 0, keyword, 0, keyword.length());
	}
}
