/*
 * Dispatches clicks on the device-fill form by view id: save, skin choice, barcode scan, photo
 * picker and install-city choice. Unknown ids do nothing.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import net.alnetro.juketek.R;

final class DeviceFillClickListener
    implements View.OnClickListener
{
    final DeviceFillActivity activity;

    DeviceFillClickListener(DeviceFillActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        switch(view.getId()) {
            case R.id.btn_save:
                // An auth owner must pick an install city before saving. Non-owners, and owners
                // with a city set, start the save task at once.
                if(activity.rosterItem.isAuthOwner() && TextUtils.isEmpty(activity.cityInput.getText()))
                    activity.showToast(R.string.select_install_city_hint);
                else
                    activity.new SaveDeviceTask().startLoading();
                break;

            case R.id.select_skin:
                activity.startSkinChoose();
                break;

            case R.id.barcode:
                activity.scanBarCode(14);
                break;

            case R.id.btn_photo:
                activity.showPhotoPicker();
                break;

            case R.id.select_install_city:
                Intent intent = new Intent(activity, CityChooseActivity.class);
                intent.putExtra("provinceId", -1);
                // The city chooser gets provinceId -1 and request code 37, so its result comes
                // back through onActivityResult.
                activity.startActivityForResult(intent, 37);
                break;

            default:
                break;
        }
    }
}
