/*
 * Positive-button handler for the permission dialog that calls PermissionUtil.openSettings with
 * the context captured when DialogHelper built it; the dialog and button index are unused.
 */
package net.alnetro.juketek.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

import net.alnetro.juketek.util.PermissionUtil;

final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final Context context;

    OpenSettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionUtil.openSettings(context);
    }
}
