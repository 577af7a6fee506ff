/*
 * Click handler that, on every tap, builds a fresh SaveFavoritesTask through the owning activity
 * and starts it loading.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class AddFavoriteClickListener implements View.OnClickListener {
    final AddFavoriteActivity activity;

    AddFavoriteClickListener(AddFavoriteActivity activity) {
	this.activity = activity;
    }

    public final void onClick(View v) {
	this.activity.new SaveFavoritesTask().startLoading();
    }
}
