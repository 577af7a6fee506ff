/*
 * Click handler that starts the version activity's barcode scan, passing 14 to scanBarCode.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class DeviceVersionScanClickListener
    implements View.OnClickListener
{
    final DeviceVersionActivity activity;

    DeviceVersionScanClickListener(DeviceVersionActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.scanBarCode(14);
    }
}
