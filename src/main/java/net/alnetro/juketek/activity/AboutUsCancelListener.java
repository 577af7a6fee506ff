package net.alnetro.juketek.activity;

import android.content.DialogInterface;

/**
 * Cancelling the dialog cancels the download task it belongs to.
 */
final class AboutUsCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final AboutUsActivity.DownloadUpdateTask dialog;

    AboutUsCancelListener(AboutUsActivity.DownloadUpdateTask downloadupdatetask)
    {
        dialog = downloadupdatetask;
    }

    public final void onCancel(DialogInterface dialogInterface)
    {
        dialog.cancelLoading();
    }
}
