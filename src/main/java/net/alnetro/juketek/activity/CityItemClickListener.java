/*
 * Returns the tapped city to the calling screen: the adapter item at the clicked position is put
 * in the result Intent under city_key with RESULT_OK, then the chooser finishes.
 */
package net.alnetro.juketek.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class CityItemClickListener implements AdapterView.OnItemClickListener {
    final CityChooseActivity activity;

    CityItemClickListener(CityChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("city_key", activity.cityAdapter.getItem(position));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
