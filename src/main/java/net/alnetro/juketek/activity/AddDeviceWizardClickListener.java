/*
 * Routes clicks on the add-device wizard by view id. The two explain buttons show their dialogs,
 * and the connected-network choice adds the device and closes the wizard. The unconnected choice
 * needs Wi-Fi, then either adds an already local device or starts onboarding. Unknown ids do
 * nothing.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import net.alnetro.juketek.R;
import net.alnetro.linkus.helper.SystemHelper;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

final class AddDeviceWizardClickListener
    implements View.OnClickListener
{
    final AddDeviceWizardActivity activity;

    AddDeviceWizardClickListener(AddDeviceWizardActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        switch(view.getId()) {

            case R.id.device_connected_net_explain:
                activity.showConnectedDialog();
                break;

            case R.id.device_connected_net:
                // addDevice is static and takes the activity; finish runs right after it returns.
                AddDeviceWizardActivity.addDevice(activity);
                activity.finish();
                break;

            case R.id.device_unconnected_net_explain:
                activity.showNotConnectedDialog();
                break;

            // The unconnected path needs a Wi-Fi connection.
            case R.id.device_unconnected_net:
                // The phone must have a network and it must be ConnectivityManager.TYPE_WIFI, so
                // mobile data counts as not connected here.
                if(net.alnetro.linkus.helper.NetworkHelper.isNetworkAvailable(activity.getApplicationContext()) && net.alnetro.linkus.helper.NetworkHelper.getNetworkType(activity.getApplicationContext()) == ConnectivityManager.TYPE_WIFI)
                {
                    // A device the manager already sees as local skips onboarding and is added
                    // straight away.
                    if(ManagerFactory.getDeviceManager().isLocalDevice(activity.deviceInfo.LID))
                    {
                        activity.showToast(R.string.device_in_local);
                        AddDeviceWizardActivity.addDevice(activity);
                    } else
                    {
                        Intent intent = new Intent(activity, OnboardingActivity.class);
                        // The device info travels in the extra deviceInfoToAdd to
                        // OnboardingActivity.
                        intent.putExtra("deviceInfoToAdd", activity.deviceInfo);
                        activity.startActivityWithAnim(intent);
                    }
                    activity.finish();
                } else
                {
                    // The wizard stays open on this branch, so the user can come back after
                    // joining a Wi-Fi network.
                    activity.showToast(R.string.ensure_mobile_phone_connect_wifi);
                    SystemHelper.openWifiSettings(activity.getApplicationContext());
                }
                break;

            default:
                break;
        }
    }
}
