package net.alnetro.juketek.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the login page; the window resizes it when the soft keyboard opens (adjustResize), so
 * the form in its ScrollView stays reachable.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	/**
	 * The constructors only pass through. The resizing comes from the window's soft input mode.
	 */
	public InputMethodRelativeLayout(Context context) {
		super(context);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
