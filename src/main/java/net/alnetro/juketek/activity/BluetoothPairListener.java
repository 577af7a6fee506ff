/*
 * Relays Bluetooth pairing callbacks to BluetoothPairActivity. The start callback records the
 * device id in CoreService, and success closes the screen. Failure and connection each post a
 * runnable that switches the activity's panels on the UI thread.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.service.CoreService;
import net.alnetro.linkus.sdk.listener.BleDevicePairListener;

final class BluetoothPairListener implements BleDevicePairListener {
    final BluetoothPairActivity activity;

    BluetoothPairListener(BluetoothPairActivity activity){
        this.activity = activity;
    }

    @Override
    public final void pairSuccessed(String lid) {
        activity.finish();
    }

    @Override
    public final void pairStarted(String lid) {
        CoreService.currentDeviceLid = lid;
    }

    @Override
    public final void pairFailed() {
        activity.runOnUiThread(new PairFailedRunnable(this));
    }

    @Override
    public final void connected(String lid) {
        activity.runOnUiThread(new PairConnectedRunnable(this));
    }
}
