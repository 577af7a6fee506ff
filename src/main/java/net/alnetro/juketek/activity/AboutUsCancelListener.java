/*
 * Stops the download task when its dialog is cancelled, for example by the back key, by calling
 * the task's cancelLoading.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;

final class AboutUsCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final AboutUsActivity.DownloadUpdateTask task;

    AboutUsCancelListener(AboutUsActivity.DownloadUpdateTask task)
    {
        this.task = task;
    }

    public final void onCancel(DialogInterface dialog)
    {
        task.cancelLoading();
    }
}
