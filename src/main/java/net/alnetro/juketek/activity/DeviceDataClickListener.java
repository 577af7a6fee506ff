/*
 * Dispatches the device data screen's title-bar and skin buttons to activity methods: going back,
 * opening the detail screen, and the skin chooser.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;

final class DeviceDataClickListener implements View.OnClickListener {
    final DeviceDataActivity activity;

    DeviceDataClickListener(DeviceDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                activity.handleBack();
                break;
            case R.id.fun_btn:
                // Resets the function button image to btn_more before opening the detail screen.
                activity.setFunImage(R.drawable.btn_more);
                activity.openDetail();
                break;
            case R.id.to_skin_mgr_btn:
                activity.startSkinChooser();
                break;

            default:
                break;
        }
    }
}
