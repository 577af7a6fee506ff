package net.alnetro.juketek.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Password field with an eye icon on the right: a tap on the icon switches between shown and
 * hidden and tells the listener, which sets the transformation method.
 */
public class PasswordEditText extends EditText {

	/**
	 * Told the new state each time the icon is tapped.
	 */
	public interface PasswordVisibilityListener {
		void onPasswordVisibilityChanged(boolean isVisible);
	}

	private Drawable rightIcon;
	private boolean passwordVisible = false;
	private PasswordVisibilityListener iconClickListener;

	public PasswordEditText(Context context) {
		this(context, null);
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable. It may be null, and then taps are never taken as icon
		// taps.
		rightIcon = getCompoundDrawables()[2];
	}

	public void setRightIcon(int drawableRes) {
		rightIcon = getResources().getDrawable(drawableRes);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first.
		rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightIcon,
				getCompoundDrawables()[3]);
	}

	public void setmOnIconClickListener(PasswordVisibilityListener listener) {
		this.iconClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The same hit box as ClearEditText: the icon's width inside the right padding, on release.
		if (rightIcon != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getPaddingRight() - rightIcon.getIntrinsicWidth()
				&& event.getX() < getWidth() - getPaddingRight()) {
			// The state flips even without a listener. The field's display changes only through
			// the listener.
			passwordVisible = !passwordVisible;
			if (iconClickListener != null) {
				iconClickListener.onPasswordVisibilityChanged(passwordVisible);
			}
			// Keeps the cursor at the end of the text after the toggle.
			setSelection(getText().length());
		}
		// The tap still reaches EditText, so focus and the keyboard behave as usual.
		return super.onTouchEvent(event);
	}
}
