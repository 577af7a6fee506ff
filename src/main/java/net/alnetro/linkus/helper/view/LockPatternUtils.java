package net.alnetro.linkus.helper.view;

import java.util.List;

/**
 * Gesture patterns against the current user's stored one (ViewHelper), kept as the string of
 * cell indexes (row * 3 + column) in drawing order.
 */
public final class LockPatternUtils {

	private LockPatternUtils() {
	}

	public static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder builder = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			// Each index is one digit 0..8: the diagonal (0,0), (1,1), (2,2) gives "048".
			builder.append(cell.row * 3 + cell.column);
		}
		return builder.toString();
	}

	public static boolean checkPattern(List<LockPatternView.Cell> pattern) {
		// Needs a ViewHelper to have been created first.
		return ViewHelper.getInstance().checkPattern(patternToString(pattern));
	}
}
