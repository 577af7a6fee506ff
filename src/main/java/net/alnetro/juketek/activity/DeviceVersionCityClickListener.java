/*
 * Opens the city chooser with provinceId -1 and request code 37, so the chosen city comes back to
 * the version activity's onActivityResult.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.view.View;

final class DeviceVersionCityClickListener
    implements View.OnClickListener
{
    final DeviceVersionActivity activity;

    DeviceVersionCityClickListener(DeviceVersionActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        Intent intent = new Intent(activity, CityChooseActivity.class);
        intent.putExtra("provinceId", -1);
        activity.startActivityForResult(intent, 37);
    }
}
