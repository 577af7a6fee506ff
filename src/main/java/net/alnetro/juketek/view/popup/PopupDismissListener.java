/*
 * Click listener on BasePopup's root layout; a tap there starts the popup's slide-out through
 * hide().
 */
package net.alnetro.juketek.view.popup;

import android.view.View;

final class PopupDismissListener implements View.OnClickListener {

	final BasePopup popup;

	PopupDismissListener(BasePopup basePopup) {
		this.popup = basePopup;
	}

	@Override
	public final void onClick(View v) {
		popup.hide();
	}

}
