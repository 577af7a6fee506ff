package net.alnetro.juketek.activity;

import android.graphics.Color;

/**
 * Applies a page-supplied color to the navigation bar.
 */
final class DeviceDataColorTask
        implements Runnable
{
    final DeviceDataActivity.JsBridge holder;
    final String colorString;

    DeviceDataColorTask(DeviceDataActivity.JsBridge holder, String colorString)
    {
        this.holder = holder;
        this.colorString = colorString;
    }

    public final void run()
    {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse
        // (StringIndexOutOfBoundsException for an empty string); the bar then keeps its color.
        try {
            holder.activity.setNavigateBackground(Color.parseColor(colorString));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
        }
    }
}
