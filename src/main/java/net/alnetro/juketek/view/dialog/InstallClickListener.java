/*
 * Positive-button handler of the update dialog that calls downloadOrInstall on the shared
 * ApkVersionCache instance with the captured version info; the dialog and button index are not
 * used.
 */
package net.alnetro.juketek.view.dialog;

import android.content.DialogInterface;

import net.alnetro.juketek.skin.ApkVersionCache;
import net.alnetro.juketek.bean.ApkVersionInfo;

final class InstallClickListener implements DialogInterface.OnClickListener {
    final ApkVersionInfo info;

    InstallClickListener(ApkVersionInfo info) {
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ApkVersionCache.getInstance().downloadOrInstall(this.info);
    }
}
