/*
 * Cancel-button listener set by ActionSheetRecommendDialog.build, which has already created the
 * inner Dialog that this listener closes.
 */
package net.alnetro.juketek.view.popup;

import android.view.View;

final class ActionSheetCancelListener implements View.OnClickListener {
	
	final ActionSheetRecommendDialog dialog;

	ActionSheetCancelListener(ActionSheetRecommendDialog actionSheetDialog) {
		this.dialog = actionSheetDialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dialog.dismiss();
	}

}
