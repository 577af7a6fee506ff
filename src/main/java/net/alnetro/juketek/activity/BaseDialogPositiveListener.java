package net.alnetro.juketek.activity;

import android.content.DialogInterface;

/**
 * 普通dialog按钮的事件监听器
 *
 */
final class BaseDialogPositiveListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;

	BaseDialogPositiveListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Runs the screen's confirm action, unlike the negative button.
		activity.confirmMessageDialog();
	}

}
