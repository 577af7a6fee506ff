/*
 * Key listener on BasePopup's root: pressing the back key calls hide() and consumes the event,
 * while the key release and all other keys pass through.
 */
package net.alnetro.juketek.view.popup;

import android.view.KeyEvent;
import android.view.View;

final class PopupKeyListener implements View.OnKeyListener {
	final BasePopup popup;

	PopupKeyListener(BasePopup basePopup) {
		this.popup = basePopup;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			popup.hide();
			return true;
		}
		return false;
	}
}
