/*
 * Handles a tap on an alarm whose device was deleted: it shows the device_deleted string as a
 * toast and hides the row's read icon. No screen is opened.
 */
package net.alnetro.juketek.adapter;

import android.view.View;
import android.widget.ImageView;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.AlarmInfo;

final class DeviceDeletedClickListener
implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        // The message text is looked up through the owner's context, and the toast is shown
        // through the owner's activity.
        owner.activity.showToastMessage(owner.context.getString(R.string.device_deleted));
        AlarmListAdapter.hideReadIcon(icon);
    }

    final AlarmListAdapter owner;
    final AlarmInfo alarm;
    final ImageView icon;

    DeviceDeletedClickListener(AlarmListAdapter owner, AlarmInfo alarm, ImageView icon)
    {
        this.owner = owner;
        this.alarm = alarm;
        this.icon = icon;
    }
}
