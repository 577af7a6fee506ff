/*
 * Timer callback that runs on the timer's thread and forwards each tick to the UI thread, where
 * the dot views are changed.
 */
package net.alnetro.juketek.activity;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
    final BluetoothPairActivity activity;

    ProgressTimerTask(BluetoothPairActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new ProgressTickRunnable(this));
    }
}
