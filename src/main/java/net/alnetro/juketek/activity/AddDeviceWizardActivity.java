/*
 * Guides the user through adding a device whose DeviceQrInfo arrives serialized in the
 * "deviceInfoToAdd" extra. All four buttons share one click listener. The two ConfirmDialogs, one
 * for the connected case and one for the unconnected case, are built on first use, reused, and
 * dismissed in onDestroy. addDevice shows a toast when the device's LID is already in the roster.
 * Otherwise it stores the LID in CoreService.currentDeviceLid, asks the device manager to
 * subscribe the device, and shows any LinkusException.
 */
package net.alnetro.juketek.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.alnetro.juketek.R;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.service.CoreService;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

/**
 * 新设备添加向导
 */
public class AddDeviceWizardActivity extends BaseActivity {

    private Button deviceConnectedNet;
    private Button deviceConnectedNetExplain;
    private Button deviceUnconnectedNet;
    private Button deviceUnconnectedNetExplain;
    private Dialog notConnectedDialog;
    private Dialog connectedDialog;
    /**
     * Package-private so the static addDevice can read it through the activity instance passed in.
     */
    DeviceQrInfo deviceInfo;
    private View.OnClickListener clickListener = new AddDeviceWizardClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_wizard);
        initTitleBar();
        setTitleResource(R.string.add_device);
        deviceInfo = (DeviceQrInfo) getIntent().getSerializableExtra("deviceInfoToAdd");
        deviceConnectedNet = (Button) findViewById(R.id.device_connected_net);
        deviceConnectedNetExplain = (Button) findViewById(R.id.device_connected_net_explain);
        deviceUnconnectedNet = (Button) findViewById(R.id.device_unconnected_net);
        deviceUnconnectedNetExplain = (Button) findViewById(R.id.device_unconnected_net_explain);

        deviceConnectedNet.setOnClickListener(clickListener);
        deviceConnectedNetExplain.setOnClickListener(clickListener);
        deviceUnconnectedNet.setOnClickListener(clickListener);
        deviceUnconnectedNetExplain.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog from outliving its activity's window, which Android
        // reports as a leaked window.
        if (notConnectedDialog != null) {
            notConnectedDialog.dismiss();
        }
        if (connectedDialog != null) {
            connectedDialog.dismiss();
        }
    }

    /**
     * 显示网络未连接对话框
     */
    protected final void showNotConnectedDialog() {
        // Built once and reused, so repeated taps show the same dialog; the isShowing check stops
        // a second show while it is already up.
        if (notConnectedDialog == null) {
            notConnectedDialog = new ConfirmDialog(this, getString(R.string.device_not_connect_network),
                    getString(R.string.device_not_connect_network_reason));
        }
        if (!notConnectedDialog.isShowing()) {
            notConnectedDialog.show();
        }
    }

    /**
     * 显示网络已连接对话框
     */
    protected final void showConnectedDialog() {
        if (connectedDialog == null) {
            connectedDialog = new ConfirmDialog(this, getString(R.string.deivce_network_connected),
                    getString(R.string.deivce_network_connected_next));
        }
        if (!connectedDialog.isShowing()) {
            connectedDialog.show();
        }
    }

    @Override
    public void onRetry() {
    }

    /**
     * 设备已在列表中则提示，否则订阅该设备
     */
    static void addDevice(AddDeviceWizardActivity activity) {
        try {
            DaoProvider.getRosterDao();
            // Devices are matched by LID alone; an LID already in the roster stops here without
            // subscribing again.
            if (RosterItemDao.hasRosterItem(activity.deviceInfo.LID)) {
                activity.showToast(R.string.device_added);
            } else {
                // Stored before subscribeDevice runs, so the service already holds this LID while
                // the subscription is in progress.
                CoreService.currentDeviceLid = activity.deviceInfo.LID;
                ManagerFactory.getDeviceManager().subscribeDevice(activity.deviceInfo);
            }
        } catch (LinkusException e) {
            // Errors from the roster lookup or from subscribeDevice end up here and are shown to
            // the user.
            activity.showError(e);
        }
    }
}
