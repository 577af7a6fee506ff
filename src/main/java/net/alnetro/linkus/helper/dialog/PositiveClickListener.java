/*
 * Runs the dialog's positive hook, ignores its boolean result, and then dismisses the dialog.
 */
package net.alnetro.linkus.helper.dialog;

import android.view.View;

final class PositiveClickListener implements View.OnClickListener {

	final BaseDialog owner;

	PositiveClickListener(BaseDialog dialog) {
		owner = dialog;
	}

	@Override
	public final void onClick(View v) {
		owner.onPositiveClick();
		owner.dismiss();
	}
}
