package net.alnetro.juketek.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Map;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.City;
import net.alnetro.juketek.bean.DeviceInfoDB;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.util.DeviceIdValidator;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;
import net.alnetro.linkus.helper.download.DownloadController;
import net.alnetro.linkus.helper.download.DownloadInfo;
import net.alnetro.linkus.helper.download.DownloadListener;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.bean.FirmwareUpdateInfo;
import net.alnetro.linkus.sdk.bean.SlaveDeviceInfo;
import net.alnetro.linkus.sdk.listener.BleOTAListener;
import net.alnetro.linkus.sdk.listener.DeviceFirmwareUpdateListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

public class DeviceVersionActivity extends BaseActivity {
    private static LinkusLogger logger = LinkusLogger.getLogger(DeviceVersionActivity.class
            .getSimpleName());

    RosterItemDB rosterItem;
    private String scannedBarcode;
    SlaveDeviceInfo slaveDeviceInfo;
    DeviceInfoDB deviceInfo;

    private TextView cityText;
    private RelativeLayout cityLayout;
    private TextView barcodeText;
    private View barcodeLayout;
    private View noBarcodeImage;

    TextView wifiVersionText;
    View wifiUpdateFirmwareIcon;
    /**
     * Entry 0 is the main image and the optional entry 1 is passed as quickInfo; an update counts
     * as available only when entry 0 exists and has a non-null ftp_url.
     */
    ArrayList<FirmwareUpdateInfo> wifiFirmwareUpdateInfo = null;
    private View wifiSoftwareVersionLayout;
    View wifiUpdateProgressLayout;
    private ProgressBar wifiUpdateProgress;
    private TextView wifiUpdateProgressText;

    TextView slaveFirmwareVersionText;
    TextView slaveFirmwareUpdateIcon;
    View slaveUpdateProgressLayout;
    ProgressBar slaveUpdateProgress;
    TextView slaveUpdateProgressText;
    /**
     * Only entry 0 is read, both for the dialog text and for the upgrade request.
     */
    private ArrayList<FirmwareUpdateInfo> slaveFirmwareUpdateInfo = null;
    private View slaveFirmwareVersionLayout;

    private TextView manufacturerText;
    private TextView deviceTypeText;
    private TextView modelNumberText;
    private TextView serialNumberText;
    private TextView macAddressText;
    private TextView connectWifiText;

    /**
     * Each dialog is built once, on first use, so its title and description come from index 0 of
     * the list as it was then; later checks that replace the list do not change an existing
     * dialog's text.
     */
    private ConfirmDialog wifiUpgradeDialog = null;
    private ConfirmDialog slaveUpgradeDialog = null;

    /**
     * Nothing assigns it, so it keeps its default of 0.
     */
    int pendingUpgradeType;
    FirmwareCheckTask firmwareCheckTask;

    /**
     * These listener instances are created with this activity and registered in onCreate; the same
     * objects must be passed to the remove calls in onDestroy.
     */
    private DeviceFirmwareUpdateListener firmwareUpdateListener = new DeviceVersionFirmwareListener(
            this);
    private DownloadListener downloadListener = new DeviceDownloadListener(this);
    private BleOTAListener bleOtaListener = new DeviceOtaListener(this);

    /**
     * Replaces the stored task without cancelling any earlier one, so two checks started in a row
     * both run and both write the shared update list.
     */
    void startFirmwareCheck(int deviceType, String currentVersion) {
        firmwareCheckTask = new FirmwareCheckTask(deviceType, currentVersion);
        firmwareCheckTask.startLoading();
    }

    /**
     * Returns false, and shows a toast, when the roster entry reports isAuthRead; otherwise
     * returns true.
     */
    boolean checkControlPermission() {
        boolean allowed;
        if (rosterItem.isAuthRead()) {
            showToast(R.string.device_control_unautherized);
            allowed = false;
        } else {
            allowed = true;
        }
        return allowed;
    }

    /**
     * Slave progress uses the type codes 19801 and 19802, and Wi-Fi uses 9801 and 9802. For
     * example (19802, 40) shows the upgrading text followed by "40%". Any other type leaves the
     * prefix empty.
     */
    void showSlaveUpgradeProgress(int progressType, int progress) {
        if (slaveUpdateProgressLayout != null) {
            slaveFirmwareUpdateIcon.setVisibility(View.GONE);
            slaveUpdateProgressLayout.setVisibility(View.VISIBLE);
            slaveUpdateProgress.setProgress(progress);
            String text = "";
            if (progressType == 19801)
                text = getString(R.string.downloading_firmware);
            else if (progressType == 19802)
                text = getString(R.string.upgrading_firmware);
            slaveUpdateProgressText.setText(text + progress + "%");
        }
    }

    void showSlaveUpgradeFailed() {
        showToast(R.string.upgrade_firmware_failed);
        if (slaveUpdateProgressLayout != null) {
            slaveFirmwareUpdateIcon.setVisibility(View.VISIBLE);
            slaveUpdateProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The new version comes from AccountManager for this LID. If it is empty, the database and the
     * text keep the old version. Clearing the list stops refreshViews and later checks from
     * showing the update icon again until a new check fills it.
     */
    void onWifiUpgradeSuccess() {
        showToast(R.string.upgrade_success);
        if (wifiUpdateProgressLayout != null) {
            wifiUpdateFirmwareIcon.setVisibility(View.GONE);
            wifiUpdateProgressLayout.setVisibility(View.GONE);
            String version = AccountManager.getInstance().getSoftwareUpdateVersion(rosterItem.LID);
            if (!TextUtils.isEmpty(version)) {
                DaoProvider.getDeviceInfoDao().updateFirmwareVersion(rosterItem.LID, version);
                if (wifiVersionText != null) {
                    wifiVersionText.setText(version);
                    wifiFirmwareUpdateInfo = null;
                }
            }
        }
    }

    /**
     * Writes the same record, through the same LID-keyed update call, as the Wi-Fi path. The slave
     * update list is left as it is.
     */
    void onSlaveUpgradeSuccess() {
        showToast(R.string.upgrade_success);
        if (slaveUpdateProgressLayout != null) {
            slaveFirmwareUpdateIcon.setVisibility(View.GONE);
            slaveUpdateProgressLayout.setVisibility(View.GONE);
            String version = AccountManager.getInstance().getSoftwareUpdateVersion(rosterItem.LID);
            if (!TextUtils.isEmpty(version)) {
                DaoProvider.getDeviceInfoDao().updateFirmwareVersion(rosterItem.LID, version);
                if (slaveFirmwareVersionText != null) {
                    slaveFirmwareVersionText.setText(version);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_version);
        // The extra keys must match those used by the launching Intent. A missing extra leaves its
        // field null, and most later code handles null deviceInfo, slaveDeviceInfo and barcode.
        deviceInfo = (DeviceInfoDB) getIntent().getSerializableExtra("deviceInfo");
        wifiFirmwareUpdateInfo = (ArrayList<FirmwareUpdateInfo>) getIntent().getSerializableExtra(
                "wifiFirmwareUpdateInfo");
        slaveFirmwareUpdateInfo = (ArrayList<FirmwareUpdateInfo>) getIntent().getSerializableExtra(
                "slaveFirmwareUpdateInfo");
        rosterItem = (RosterItemDB) getIntent().getSerializableExtra("rosterItemDB");
        scannedBarcode = getIntent().getStringExtra("barcode");
        slaveDeviceInfo = (SlaveDeviceInfo) getIntent().getSerializableExtra("slaveDeviceInfo");
        initTitleBar();
        hideFunButton();
        setTitleResource(R.string.device_info);
        manufacturerText = (TextView) findViewById(R.id.manufacturer_txt);
        manufacturerText.setText(R.string.juketek_manufacturer);
        deviceTypeText = (TextView) findViewById(R.id.device_type_name);
        modelNumberText = (TextView) findViewById(R.id.model_number_txt);
        serialNumberText = (TextView) findViewById(R.id.serial_number_txt);
        wifiVersionText = (TextView) findViewById(R.id.wifi_software_version_txt);
        macAddressText = (TextView) findViewById(R.id.mac_address_txt);

        connectWifiText = (TextView) findViewById(R.id.connect_wifi_txt);
        cityText = (TextView) findViewById(R.id.which_city_txt);

        wifiSoftwareVersionLayout = findViewById(R.id.wifi_software_version);
        wifiUpdateFirmwareIcon = findViewById(R.id.wifi_update_firmware_icon);
        wifiUpdateProgressLayout = findViewById(R.id.wifi_update_firmware_progress_layout);
        wifiUpdateProgress = (ProgressBar) findViewById(R.id.wifi_update_firmware_progress);
        wifiUpdateProgressText = (TextView) findViewById(R.id.wifi_update_firmware_progress_text);
        cityLayout = (RelativeLayout) findViewById(R.id.which_city_layout);
        cityLayout.setOnClickListener(new DeviceVersionCityClickListener(this));
        wifiSoftwareVersionLayout = findViewById(R.id.wifi_software_version);
        wifiSoftwareVersionLayout.setOnClickListener(new DeviceVersionUpdateClickListener(this));
        // This runs before the slave views below are bound; it is safe because refreshViews only
        // touches the device and Wi-Fi views bound above.
        refreshViews();

        slaveFirmwareVersionText = (TextView) findViewById(R.id.slave_firmware_version_txt);
        slaveFirmwareVersionLayout = findViewById(R.id.slave_frimware_version);
        slaveFirmwareUpdateIcon = (TextView) findViewById(R.id.slave_firmware_update_icon);
        slaveUpdateProgressLayout = findViewById(R.id.slave_update_firmware_progress_layout);
        slaveUpdateProgress = (ProgressBar) findViewById(R.id.slave_update_firmware_progress);
        slaveUpdateProgressText = (TextView) findViewById(R.id.slave_update_firmware_progress_text);
        // The slave version appears only when the slaveDeviceInfo extra was passed. Here any
        // non-empty update list shows the icon, without the ftp_url test used for the Wi-Fi icon.
        if (slaveDeviceInfo != null) {
            slaveFirmwareVersionText.setText(slaveDeviceInfo.Version);
            if (slaveFirmwareUpdateInfo != null && slaveFirmwareUpdateInfo.size() > 0) {
                slaveFirmwareUpdateIcon.setVisibility(View.VISIBLE);
            }
        }
        slaveFirmwareVersionLayout.setOnClickListener(new DeviceVersionCheckClickListener(this));

        barcodeLayout = findViewById(R.id.barcode_layout);
        barcodeText = (TextView) findViewById(R.id.barcode);
        noBarcodeImage = findViewById(R.id.no_barcode_img);
        // Without a barcode extra, the placeholder image stays visible until a scan succeeds.
        if (scannedBarcode != null) {
            barcodeText.setText(scannedBarcode);
            noBarcodeImage.setVisibility(View.GONE);
        }
        barcodeLayout.setOnClickListener(new DeviceVersionScanClickListener(this));

        // These registrations last until onDestroy; removing one without the others would leave
        // this activity reachable from that manager.
        ManagerFactory.getDeviceManager().addFirmwareUpdateListener(
                firmwareUpdateListener);
        DownloadController.getInstance().addListener(downloadListener);
        ManagerFactory.getBlueToothDeviceManager().addOTAListener(bleOtaListener);

        // Both loaders run independently, and both set connectWifiText (DeviceInfoLoader through
        // refreshViews), so the SSID shown is whichever value finishes last.
        new CityInfoLoader().startLoading();
        new DeviceInfoLoader().startLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Expects a City under "city_key". The city text changes only after CitySetTask
                // reports success.
                case 37:
                    City city = (City) data.getSerializableExtra("city_key");
                    new CitySetTask(city.name).startLoading();
                    break;

                case 14:
                    // The raw result is logged at error level before it is validated.
                    logger.e("zXing scan result: " + data.getStringExtra("result"));
                    String scanResult = data.getStringExtra("result");
                    if (scanResult != null) {
                        // The text is set before the upload starts because BarcodeUploadTask reads
                        // the barcode back from barcodeText, not from scanResult.
                        if (DeviceIdValidator.isValidDeviceId(scanResult)) {
                            if (barcodeText != null) {
                                barcodeText.setText(scanResult);
                                noBarcodeImage.setVisibility(View.GONE);
                            }
                            new BarcodeUploadTask().startLoading();
                        } else {
                            showToast(R.string.invalid_barcode);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the chosen city name as the device's CityId parameter, with a loading indicator shown
     * for the duration. The result is the caught LinkusException, or null on success.
     */
    private final class CitySetTask extends DataLoader {
        private String cityName;

        public CitySetTask(String cityName) {
            super(DeviceVersionActivity.this);
            this.cityName = cityName;
        }

        @Override
        protected final void onPreLoad() {
            showLoading();
            super.onPreLoad();
        }

        @Override
        protected final Object loadData() {
            return sendCityUpdate();
        }

        @Override
        protected final void onDataLoaded(Object result) {
            // A null result means success; a non-null one is shown through showError, and the old
            // city text stays.
            LinkusException error = (LinkusException) result;
            super.onDataLoaded(error);
            hideLoading();
            if (error == null) {
                if (cityText != null) {
                    cityText.setText(cityName);
                }
            } else {
                showError(error);
            }
        }

        private LinkusException sendCityUpdate() {
            LinkusException error = null;
            try {
                ManagerFactory.getDeviceManager().sendSetParameterValue(
                        LinkusApplication.getCurrentUser().userBareAddress,
                        rosterItem.LID,
                        "Device.FloorHeat.CityId",
                        cityName);
            } catch (LinkusException e) {
                error = e;
                logger.e(error);
            }
            return error;
        }
    }

    /**
     * The result is the caught exception, or null. Only failure changes the UI here, by restoring
     * the update icon of the matching section; success shows nothing from this task.
     */
    public final class FirmwareUpgradeTask extends DataLoader {
        private boolean slaveUpgrade;

        public FirmwareUpgradeTask(boolean slaveUpgrade) {
            super(DeviceVersionActivity.this);
            this.slaveUpgrade = slaveUpgrade;
        }

        @Override
        protected final Object loadData() {
            return startUpgrade();
        }

        @Override
        protected final void onDataLoaded(Object result) {
            Exception error = (Exception) result;
            super.onDataLoaded(error);
            if (error != null) {
                if (slaveUpgrade) {
                    showSlaveUpgradeFailed();
                } else {
                    showUpgradeFailed();
                }
            }
        }

        /**
         * Because Exception is caught, a null or empty update list also ends as a failure result.
         * With two Wi-Fi entries, entry 1 goes as quickInfo; with one entry, quickInfo stays null.
         */
        private Exception startUpgrade() {
            Exception error = null;
            try {
                FirmwareUpdateInfo info = null;
                FirmwareUpdateInfo quickInfo = null;
                if (slaveUpgrade) {
                    info = slaveFirmwareUpdateInfo.get(0);
                    // This overwrites file_type on the shared list object itself, so the change
                    // stays for later reads of entry 0.
                    info.file_type = "4 SlaveDev Firmware Upgrade Image";
                } else {
                    info = wifiFirmwareUpdateInfo.get(0);
                    if (wifiFirmwareUpdateInfo.size() > 1)
                        quickInfo = wifiFirmwareUpdateInfo.get(1);
                }
                // Uses deviceInfo.LID, so a missing deviceInfo extra also ends in the catch and
                // reports failure.
                ManagerFactory.getDeviceManager().startFirmwareUpdate(LinkusApplication
                        .getCurrentUser().userBareAddress, deviceInfo.LID, info, quickInfo);
            } catch (Exception e) {
                error = e;
                logger.e(error);
            }
            return error;
        }
    }

    public final class FirmwareCheckTask extends DataLoader {
        LinkusException lastError;
        /**
         * Nothing assigns showResult after its initializer, so every check shows the cancellable
         * progress and its outcome (a dialog, error or toast).
         */
        private boolean showResult = true;
        private String currentVersion;
        private int deviceType;

        public FirmwareCheckTask(int deviceType, String currentVersion) {
            super(DeviceVersionActivity.this);
            this.deviceType = deviceType;
            this.currentVersion = currentVersion;
        }

        @Override
        protected final void onPreLoad() {
            super.onPreLoad();
            if (showResult)
                showCancellableProgress(new OtaCancelListener(this));
        }

        @Override
        protected final Object loadData() {
            return checkFirmware();
        }

        @Override
        protected final void onDataLoaded(Object result) {
            // loadData always returns null. Errors come through lastError, not through the
            // result.
            super.onDataLoaded(result);
            dismissProgress();
            // The branch is chosen by deviceType in the same way as in checkFirmware, so it reads
            // the list that this task just wrote.
            if (RosterItemDB.isSlaveDevice(deviceType)) {
                if (slaveFirmwareUpdateInfo != null && slaveFirmwareUpdateInfo.size() > 0
                        && slaveFirmwareUpdateInfo.get(0).ftp_url != null) {
                    if (slaveFirmwareUpdateIcon != null) {
                        slaveFirmwareUpdateIcon.setVisibility(View.VISIBLE);
                    }
                    if (showResult)
                        showSlaveUpgradeDialog();
                } else {
                    slaveFirmwareUpdateIcon.setVisibility(View.GONE);
                    if (showResult) {
                        if (lastError != null) {
                            showError(lastError);
                        } else
                            showToast(R.string.updated);
                    }
                }
            } else {
                if (wifiFirmwareUpdateInfo != null && wifiFirmwareUpdateInfo.size() > 0
                        && wifiFirmwareUpdateInfo.get(0).ftp_url != null) {
                    // The icon is not shown while the progress layout is visible, so an upgrade
                    // already in progress keeps its progress bar.
                    if (wifiUpdateProgressLayout == null
                            || wifiUpdateProgressLayout.getVisibility() != View.VISIBLE)
                        wifiUpdateFirmwareIcon.setVisibility(View.VISIBLE);
                    if (showResult)
                        showWifiUpgradeDialog();
                } else {
                    wifiUpdateFirmwareIcon.setVisibility(View.GONE);
                    if (showResult) {
                        if (lastError != null) {
                            showError(lastError);
                        } else
                            showToast(R.string.updated);
                    }
                }
            }
        }

        /**
         * On success, this replaces the shared list (possibly the one passed in as an extra). On a
         * LinkusException, the list keeps its previous value and lastError is set, so an older
         * update list can still lead to the upgrade dialog.
         */
        private Void checkFirmware() {
            try {
                if (RosterItemDB.isSlaveDevice(deviceType)) {
                    slaveFirmwareUpdateInfo = ManagerFactory.getDeviceManager()
                            .checkDeviceFirmwareUpdate(String.valueOf(deviceType),
                                    currentVersion);
                } else {
                    // The Wi-Fi path calls the three-argument overload with false; the slave path
                    // calls the two-argument one.
                    wifiFirmwareUpdateInfo = ManagerFactory.getDeviceManager()
                            .checkDeviceFirmwareUpdate(String.valueOf(deviceType),
                                    currentVersion, false);
                }
            } catch (LinkusException e) {
                logger.e(e);
                lastError = e;
            }
            return null;
        }
    }

    /**
     * Registers the scanned barcode with the cloud device API, together with the device LID, user
     * uid and device type. Only a failure is reported, through showError.
     */
    private final class BarcodeUploadTask extends DataLoader {
        LinkusException lastError;

        public BarcodeUploadTask() {
            super(DeviceVersionActivity.this);
        }

        @Override
        protected final Object loadData() {
            return uploadBarcode();
        }

        @Override
        protected final void onDataLoaded(Object result) {
            super.onDataLoaded(result);
            if (lastError != null) {
                showError(lastError);
            }
        }

        private Void uploadBarcode() {
            try {
                // Reads the TextView text at load time, so any change to barcodeText before this
                // runs changes what is uploaded.
                ServiceLocator.getDeviceApi().addDevice(
                        barcodeText.getText().toString(),
                        rosterItem.LID,
                        LinkusApplication.getCurrentUser().uid,
                        rosterItem.devicetype);
            } catch (LinkusException e) {
                logger.e(e);
                lastError = e;
            }
            return null;
        }
    }

    private final class CityInfoLoader extends DataLoader {
        public CityInfoLoader() {
            super(DeviceVersionActivity.this);
        }

        @Override
        protected final void onPreLoad() {
            super.onPreLoad();
        }

        @Override
        protected final Object loadData() {
            return fetchCityParameters();
        }

        /**
         * A null map (any LinkusException) leaves both texts unchanged. A key missing from a
         * returned map sets that text to null, which TextView shows as empty.
         */
        @Override
        protected final void onDataLoaded(Object result) {
            Map<String, String> values = (Map<String, String>) result;
            super.onDataLoaded(values);
            if (cityText != null && values != null) {
                cityText.setText(values.get("Device.FloorHeat.CityId"));
                connectWifiText.setText(values.get("Device.WANDevice.1.WANWIFIInterfaceConfig.WifiLinkSsid"));
            }
        }

        /**
         * Both parameters are requested in a single call.
         */
        private Map<String, String> fetchCityParameters() {
            Map<String, String> parameters = null;
            try {
                parameters = ManagerFactory.getDeviceManager().sendGetParameterValues(
                        LinkusApplication.getCurrentUser().userBareAddress,
                        rosterItem.LID,
                        "Device.FloorHeat.CityId",
                        "Device.WANDevice.1.WANWIFIInterfaceConfig.WifiLinkSsid");
            } catch (LinkusException e) {
                logger.e(e);
            }
            return parameters;
        }
    }

    private final class DeviceInfoLoader extends DataLoader {
        public DeviceInfoLoader() {
            super(DeviceVersionActivity.this);
        }

        @Override
        protected final void onPreLoad() {
            super.onPreLoad();
        }

        @Override
        protected final Object loadData() {
            return loadDeviceInfo();
        }

        /**
         * refreshViews runs even when the result is null, because loadDeviceInfo merges the live
         * values into deviceInfo in place; the views therefore show the merged fields even when
         * they were not saved.
         */
        @Override
        protected final void onDataLoaded(Object result) {
            DeviceInfoDB info = (DeviceInfoDB) result;
            super.onDataLoaded(info);
            refreshViews();
        }

        /**
         * Merges live device info into the deviceInfo passed in; without the "deviceInfo" extra
         * nothing is loaded. It is saved and returned only when a manufacturer is present.
         */
        private DeviceInfoDB loadDeviceInfo() {
            try {
                if (deviceInfo == null) {
                    return null;
                }
                // BLE devices are queried through the Bluetooth manager by LID alone; other
                // devices go through the device manager with the user address and the stored QR
                // info.
                if (rosterItem.isBLEDevice()) {
                    deviceInfo.setDeviceInfo(ManagerFactory.getBlueToothDeviceManager()
                            .getDeviceInfo(rosterItem.LID));
                } else {
                    deviceInfo.setDeviceInfo(ManagerFactory
                            .getDeviceManager().getDeviceInfo(
                                    LinkusApplication.getCurrentUser().userBareAddress,
                                    rosterItem.LID,
                                    deviceInfo.getDeviceQrInfo()));
                }
                if (deviceInfo != null && deviceInfo.manufacturer != null
                        && deviceInfo.manufacturer.length() > 0) {
                    DaoProvider.getDeviceInfoDao().updateDeviceDetails(deviceInfo);
                    return deviceInfo;
                }
            } catch (LinkusException e) {
                logger.e(e);
            }
            return null;
        }
    }

    /**
     * Fills the device section from deviceInfo and applies its stored upgrade state. It runs from
     * onCreate and again after DeviceInfoLoader, so a stored state is applied twice.
     */
    private void refreshViews() {
        if (deviceInfo != null) {
            modelNumberText.setText(deviceInfo.modelname);
            serialNumberText.setText(deviceInfo.serialnumber);
            wifiVersionText.setText(deviceInfo.firmwareversion);
            macAddressText.setText(deviceInfo.mac_address);
            connectWifiText.setText(deviceInfo.connect_wifi_ssid);
            // 9801 and 9802 show the Wi-Fi progress with the stored percentage. 9800 calls
            // showUpgradeFailed, which also shows a toast, so that toast can appear on each
            // refresh.
            if (deviceInfo.upgradeStatus == 9801) {
                showWifiUpgradeProgress(9801,
                        deviceInfo.upgradeProgress);
            } else if (deviceInfo.upgradeStatus == 9802) {
                showWifiUpgradeProgress(9802,
                        deviceInfo.upgradeProgress);
            } else if (deviceInfo.upgradeStatus == 9800) {
                showUpgradeFailed();
            }
        }
        // An unknown device type leaves the type text as the layout sets it.
        DeviceType type = AccountManager.getInstance().getDeviceType(rosterItem.devicetype);
        if (type != null) {
            deviceTypeText.setText(type.device_type_name);
        }
        // Uses the same availability test and progress-visibility guard as FirmwareCheckTask, so
        // the icon logic stays the same whichever code path sets it.
        if (wifiFirmwareUpdateInfo != null && wifiFirmwareUpdateInfo.size() > 0
                && wifiFirmwareUpdateInfo.get(0).ftp_url != null) {
            if (wifiUpdateProgressLayout == null
                    || wifiUpdateProgressLayout.getVisibility() != View.VISIBLE)
                wifiUpdateFirmwareIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same instances added in onCreate; the upgrade and download callbacks stop
        // reaching this activity.
        ManagerFactory.getDeviceManager().removeFirmwarUpdateListener(
                firmwareUpdateListener);
        DownloadController.getInstance().removeListener(downloadListener);
        ManagerFactory.getBlueToothDeviceManager().removeOTAListener(bleOtaListener);
    }

    /**
     * The toast always appears; the icon and progress are restored only when the views are bound.
     */
    final void showUpgradeFailed() {
        showToast(R.string.upgrade_firmware_failed);
        if (wifiUpdateProgressLayout != null) {
            wifiUpdateFirmwareIcon.setVisibility(View.VISIBLE);
            wifiUpdateProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For example (9801, 25) shows the downloading text and "25%". (0, 0), as used by startBleOta,
     * shows the bar with just "0%".
     */
    void showWifiUpgradeProgress(int progressType, int progress) {
        if (wifiUpdateProgressLayout != null) {
            wifiUpdateFirmwareIcon.setVisibility(View.GONE);
            wifiUpdateProgressLayout.setVisibility(View.VISIBLE);
            wifiUpdateProgress.setProgress(progress);
            String text = "";
            if (progressType == 9801)
                text = getString(R.string.downloading_firmware);
            else if (progressType == 9802)
                text = getString(R.string.upgrading_firmware);
            wifiUpdateProgressText.setText(text + progress + "%");
        }
    }

    /**
     * The first call needs a non-empty slave update list, since the dialog text reads entry 0;
     * confirming is handled by DeviceVersionStartUpdateListener.
     */
    public final void showSlaveUpgradeDialog() {
        if (slaveUpgradeDialog == null) {
            slaveUpgradeDialog = new ConfirmDialog(
                    this,
                    getString(R.string.firmware_upgrade)
                            + slaveFirmwareUpdateInfo.get(0).version,
                    slaveFirmwareUpdateInfo.get(0).descript,
                    getString(R.string.update));
            slaveUpgradeDialog.setPositiveListener(new DeviceVersionStartUpdateListener(this));
        }
        // The isShowing check keeps repeated calls from stacking the same dialog.
        if (!slaveUpgradeDialog.isShowing()) {
            slaveUpgradeDialog.show();
        }
    }

    /**
     * Same lazy build as the slave dialog, but confirmation goes to
     * DeviceVersionConfirmUpdateListener.
     */
    public final void showWifiUpgradeDialog() {
        if (wifiUpgradeDialog == null) {
            wifiUpgradeDialog = new ConfirmDialog(
                    this,
                    getString(R.string.firmware_upgrade)
                            + wifiFirmwareUpdateInfo.get(0).version,
                    wifiFirmwareUpdateInfo.get(0).descript,
                    getString(R.string.update));
            wifiUpgradeDialog.setPositiveListener(new DeviceVersionConfirmUpdateListener(this));
        }
        if (!wifiUpgradeDialog.isShowing()) {
            wifiUpgradeDialog.show();
        }
    }

    /**
     * Retry requests from the base class are ignored on this screen.
     */
    @Override
    public final void onRetry() {
    }

    /**
     * title is the download title, which downloadFirmware sets to the firmware version; it is used
     * only to clear the download entry when the file is missing.
     */
    final void startBleOta(String filePath, String title) {
        try {
            ManagerFactory.getBlueToothDeviceManager().startOTA(deviceInfo.LID,
                    new File(filePath));
        } catch (LinkusException e) {
            // For code -1016, the Wi-Fi progress is shown at 0 with no prefix instead of the
            // failure message. Every other code shows the failure.
            if (e.getCode() == -1016) {
                showWifiUpgradeProgress(0, 0);
            } else
                showUpgradeFailed();
        } catch (FileNotFoundException e) {
            // Removing the entry makes the next downloadFirmware call for that version find
            // nothing and enqueue a fresh download.
            cancelDownload(title);
            showUpgradeFailed();
        }
    }

    /**
     * A null or empty title does nothing. Otherwise only the single entry returned by findByTitle
     * is removed.
     */
    public static void cancelDownload(String title) {
        if (!TextUtils.isEmpty(title)) {
            DownloadInfo downinfo = DownloadController.getInstance().findByTitle(title);
            if (downinfo != null) {
                long[] ids = {
                    downinfo._id
                };
                DownloadController.getInstance().remove(ids);
            }
        }
    }

    /**
     * Downloads are keyed by title, and the title is the firmware version, so two updates with the
     * same version share one entry. A successful entry starts the OTA at once from its _data path;
     * a failed one restarts; a paused one resumes. Pending or running entries are left alone.
     */
    void downloadFirmware(FirmwareUpdateInfo info) {
        DownloadInfo downinfo = DownloadController.getInstance().findByTitle(info.version);
        if (downinfo != null) {
            int status = DownloadController.toStatusCategory(downinfo.status);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                startBleOta(downinfo._data, info.version);
            } else if (status == DownloadManager.STATUS_FAILED) {
                DownloadController.getInstance().restart(downinfo._id);
            } else if (status == DownloadManager.STATUS_PAUSED) {
                DownloadController.getInstance().resume(new long[]{downinfo._id});
            }
        } else {
            // A new request carries the expected MD5 and uses the version as its title, so a later
            // call can find this entry by that title.
            DownloadController.DownloadRequest request = new DownloadController.DownloadRequest(Uri.parse(info.ftp_url));
            request.setMd5(info.md5);
            request.setTitle(info.version);
            DownloadController.getInstance().enqueue(request);
        }
    }
}
