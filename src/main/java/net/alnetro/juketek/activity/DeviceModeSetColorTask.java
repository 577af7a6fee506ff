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

    DeviceModeSetColorTask(DeviceModeSetActivity.JsBridge holder, String colorString)
    {
        this.holder = holder;
        this.colorString = colorString;
    }

    public final void run()
    {
        // An unparseable color string makes Color.parseColor throw (StringIndexOutOfBoundsException
        // for an empty one); the bar then keeps its color.
        try {
            holder.activity.setNavigateBackground(Color.parseColor(colorString));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
        }
    }
}
