/*
 * Click listener on the ImagePopup content layout; any tap on it dismisses the popup.
 */
package net.alnetro.juketek.view.popup;

import android.view.View;

final class ImagePopupClickListener implements View.OnClickListener{
    final ImagePopup popup;

    ImagePopupClickListener(ImagePopup imagePopup) {
        this.popup = imagePopup;
    }

    @Override
    public final void onClick(View view) {

        popup.dismiss();

    }
}
