/*
 * Maps the gesture switch onto the account's stealth mode in reverse: turning the switch on turns
 * stealth mode off, and turning it off turns stealth mode on.
 */
package net.alnetro.juketek.activity;

import android.widget.CompoundButton;

import net.alnetro.juketek.util.AccountManager;

final class GestureCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final GestureManageActivity activity;

    GestureCheckedListener(GestureManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        AccountManager.getInstance().setStealthMode(!isChecked);
    }
}
