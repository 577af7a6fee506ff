/*
 * Forwards the clicked button's view id to DeviceMenu's callback when one is set, then dismisses
 * the menu either way.
 */
package net.alnetro.juketek.view.popup;

import android.view.View;

final class MoveGroupClickListener implements View.OnClickListener{

    final DeviceMenu menu;

    MoveGroupClickListener(DeviceMenu deviceMenu) {
        this.menu = deviceMenu;
    }

    @Override
    public final void onClick(View view) {

        if (menu.callback != null) {
            menu.callback.onIndexChanged(view.getId());
        }

        menu.dismiss();

    }
}
