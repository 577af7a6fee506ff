/*
 * Posted to the UI thread when pairing fails; it makes the pairing activity show its failure
 * panel.
 */
package net.alnetro.juketek.activity;

final class PairFailedRunnable implements Runnable {
    final BluetoothPairListener listener;

    PairFailedRunnable(BluetoothPairListener listener){
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.showPairFailed();
    }
}
