/*
 * Negative button handler for the common message dialog. Whatever button index is passed, it only
 * asks the activity to dismiss the dialog.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;

/**
 * 普通dialog按钮的事件监听器
 *
 */
final class BaseDialogNegativeListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;

	BaseDialogNegativeListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.dismissMessageDialog();
	}
}
