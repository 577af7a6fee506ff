/*
 * Handles the later button of the update dialog. It clears the pending download id, stamps the
 * delay time in milliseconds, saves the version info, and exits the app when the update is forced.
 */
package net.alnetro.juketek.view.dialog;

import android.content.DialogInterface;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.bean.ApkVersionInfo;
import net.alnetro.juketek.util.AccountManager;

final class DelayUpdateClickListener implements DialogInterface.OnClickListener {
    final ApkVersionInfo info;

    DelayUpdateClickListener(ApkVersionInfo info) {
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.info.downloadId = 0L;
        this.info.delayUpdateTime = System.currentTimeMillis();
        AccountManager.getInstance().saveApkVersionInfo(this.info);

        // Only install_control exactly 1 counts as forced; 0, 2 or a negative value all map to 0
        // and the app keeps running.
        int versionControl = info.install_control == 0 ? 0
                : info.install_control == 1 ? 1 : 0;// 强制升级1
        if (versionControl != 0) {
            LinkusApplication.getInstance().exitApp();//强制升级,直接退出应用
        }
    }
}
