/*
 * Runs the dialog's negative hook and then dismisses it, so the hook still sees the dialog open.
 */
package net.alnetro.linkus.helper.dialog;

import android.view.View;

final class NegativeClickListener implements View.OnClickListener {

	final BaseDialog owner;

	NegativeClickListener(BaseDialog dialog) {
		owner = dialog;
	}

	@Override
	public final void onClick(View v) {

		owner.onNegativeClick();
		owner.dismiss();
	}
}
