/*
 * Posted to the UI thread when the pairing listener reports a connection; it switches the pairing
 * activity to its pairing panel.
 */
package net.alnetro.juketek.activity;

final class PairConnectedRunnable implements Runnable {
    final BluetoothPairListener listener;

    PairConnectedRunnable(BluetoothPairListener listener){
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.showPairing();
    }
}
