/*
 * Handles a tap on an authorization alarm row by opening AuthAcceptActivity for that alarm and
 * then hiding the row's read icon through AlarmListAdapter.
 */
package net.alnetro.juketek.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import net.alnetro.juketek.activity.AuthAcceptActivity;
import net.alnetro.juketek.bean.AlarmInfo;

final class AlarmAuthClickListener
implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        // The alarm's _id goes in as the "alarm_info_id" extra. The owner's activity starts the
        // new screen through its own animated start method.
        Intent intent = new Intent(owner.activity, AuthAcceptActivity.class);
        intent.putExtra("alarm_info_id", alarm._id);
        owner.activity.startActivityWithAnim(intent);
        AlarmListAdapter.hideReadIcon(icon);
    }

    final AlarmListAdapter owner;
    final AlarmInfo alarm;
    final ImageView icon;

    AlarmAuthClickListener(AlarmListAdapter owner, AlarmInfo alarm, ImageView icon)
    {
        this.owner = owner;
        this.alarm = alarm;
        this.icon = icon;
    }
}
