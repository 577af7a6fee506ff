package net.alnetro.juketek.activity;

import android.graphics.Color;

/**
 * Applies a page-supplied color to the navigation bar.
 */
final class DeviceModeSetColorTask
    implements Runnable
{

    final DeviceModeSetActivity.JsBridge holder;
    final String colorString;

    DeviceModeSetColorTask(DeviceModeSetActivity.JsBridge jsbridge, String s)
    {
        holder = jsbridge;
        colorString = s;
    }

    public final void run()
    {
        // An unparseable color string makes Color.parseColor throw.
        holder.activity.setNavigateBackground(Color.parseColor(colorString));
    }
}
