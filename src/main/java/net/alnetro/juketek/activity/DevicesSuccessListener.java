/*
 * Receives a set of strings from an SDK success callback and hands it to the devices screen's
 * favorites update.
 */
package net.alnetro.juketek.activity;

import java.util.HashSet;
import java.util.Set;

import net.alnetro.linkus.sdk.listener.SuccessListener;

final class DevicesSuccessListener implements SuccessListener {
    private final DevicesActivity activity;

    DevicesSuccessListener(DevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object obj) {
        // Any result that is not a HashSet fails here with a ClassCastException, while a null
        // result is passed on as null.
        Set<String> favorites = (HashSet<String>) obj;
        activity.updateFavorites(favorites);
    }
}
