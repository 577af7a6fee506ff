/*
 * Click handler that starts the system Bluetooth settings screen from the pairing activity. The
 * clicked view itself is not used.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class BluetoothSettingsOpener implements View.OnClickListener {
    final BluetoothPairActivity activity;

    BluetoothSettingsOpener(BluetoothPairActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        activity.startActivity(intent);
    }
}
