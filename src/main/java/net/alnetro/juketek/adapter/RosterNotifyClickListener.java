/*
 * Handles a tap on a roster notification alarm in the same way: it opens NotifiActivity for the
 * captured roster entry, then hides the row's read icon through AlarmListAdapter.
 */
package net.alnetro.juketek.adapter;

import android.view.View;
import android.widget.ImageView;

import net.alnetro.juketek.activity.NotifiActivity;
import net.alnetro.juketek.bean.AlarmInfo;
import net.alnetro.juketek.bean.RosterItemDB;

final class RosterNotifyClickListener
implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        // openDeviceData receives the roster entry and the target activity class. The icon is
        // hidden after that call returns.
        owner.activity.openDeviceData(roster, NotifiActivity.class);
        AlarmListAdapter.hideReadIcon(icon);
    }

    final AlarmListAdapter owner;
    final RosterItemDB roster;
    final AlarmInfo alarm;
    final ImageView icon;

    RosterNotifyClickListener(AlarmListAdapter owner, RosterItemDB roster, AlarmInfo alarm, ImageView icon)
    {
        this.owner = owner;
        this.roster = roster;
        this.alarm = alarm;
        this.icon = icon;
    }
}
