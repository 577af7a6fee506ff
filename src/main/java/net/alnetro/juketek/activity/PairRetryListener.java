/*
 * Click handler that puts the pairing activity back on its prepare panel. The clicked view is not
 * used.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class PairRetryListener implements View.OnClickListener {
    final BluetoothPairActivity activity;

    PairRetryListener(BluetoothPairActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showPreparePanel();
    }
}
