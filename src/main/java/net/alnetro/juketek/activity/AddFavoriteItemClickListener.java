/*
 * Toggles an item's favorite mark when a row of the add-favorite list is tapped, keeping the
 * activity's favorite count and the item's favorite flag in step with the row's check box.
 */
package net.alnetro.juketek.activity;

import android.view.View;
import android.widget.AdapterView;

import net.alnetro.juketek.R;

final class AddFavoriteItemClickListener implements AdapterView.OnItemClickListener {
    private final AddFavoriteActivity activity;

    AddFavoriteItemClickListener(AddFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddFavoriteActivity.ViewHolder holder = (AddFavoriteActivity.ViewHolder) view.getTag();
        // The new state is the opposite of what the box shows now. A tap that would add an eighth
        // favorite (count already 7) shows a toast and returns before anything changes, while
        // unchecking is never refused.
        boolean isChecked = !holder.checkBox.isChecked();
        if (isChecked) {
            if (activity.favoriteCount >= 7) {
                activity.showToast(R.string.reach_max_favorite);
                return;
            }
            activity.favoriteCount += 1;
            activity.rosterItems.get(position).favorite = true;
        } else {
            activity.favoriteCount -= 1;
            activity.rosterItems.get(position).favorite = false;
        }
        holder.checkBox.setChecked(isChecked);
    }
}
