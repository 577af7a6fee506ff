/*
 * Focus-change listener for the fill form; its handler has no body, so gaining or losing focus
 * changes nothing.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class DeviceFillFocusListener
    implements View.OnFocusChangeListener
{
    final DeviceFillActivity activity;

    DeviceFillFocusListener(DeviceFillActivity activity)
    {
        this.activity = activity;
    }

    public final void onFocusChange(View view, boolean hasFocus)
    {
    }
}
