/*
 * Positive-button handler for the permission-denied dialog that calls PermissionUtil.openSettings
 * for the home activity; the dialog and button index are ignored.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;

import net.alnetro.juketek.util.PermissionUtil;

final class PermissionDialogClickListener implements
        DialogInterface.OnClickListener {
    final HomePermissionCallback parent;

    PermissionDialogClickListener(HomePermissionCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionUtil.openSettings(this.parent.activity);
    }
}
