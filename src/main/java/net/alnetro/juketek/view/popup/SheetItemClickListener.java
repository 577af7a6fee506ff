/*
 * Click listener for a row added by ActionSheetRecommendDialog.show(). It holds the item's action
 * and its 1-based row position, and a click closes the sheet's dialog.
 */
package net.alnetro.juketek.view.popup;

import android.view.View;

final class SheetItemClickListener implements View.OnClickListener {
	
	final ActionSheetRecommendDialog dialog;
	final ActionSheetRecommendDialog.SheetItemAction item;
	final int position;

	SheetItemClickListener(ActionSheetRecommendDialog sheetDialog,ActionSheetRecommendDialog.SheetItemAction sheetItemAction, int which) {
		this.dialog = sheetDialog;
		this.item = sheetItemAction;
		this.position = which;
	}

	@Override
	public final void onClick(View v) {
		dialog.dialog.dismiss();
	}

}
