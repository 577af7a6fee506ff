/*
 * Sends the phone's current Wi-Fi SSID, password and BSSID to a device through the onboarding
 * manager, then waits for the device to report back. onCreate reads the Wi-Fi details, pre-fills
 * any saved password and registers an onboarding listener. The activate button submits a runnable
 * to TaskEngine. The static helpers update the step icons, start onboarding with a server
 * timestamp, and schedule repeated device queries plus a 60-second timeout on a two-thread
 * scheduler. onDeviceInfoReceived and onActivationTimeout each end an attempt and send an
 * OnboardingReportTask log to the maintenance API. onDestroy stops onboarding, removes the
 * listener and shuts the scheduler down.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.OnboardingResult;
import net.alnetro.juketek.bean.QueryDeviceQrInfoParams;
import net.alnetro.juketek.cloud.api.MaintenanceApi;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.view.PasswordEditText;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.TaskEngine;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;
import net.alnetro.linkus.sdk.onboarding.OnBoardingListener;
import net.alnetro.linkus.sdk.onboarding.WifiHelper;

public class OnboardingActivity extends BaseActivity implements View.OnClickListener {
    static LinkusLogger logger = LinkusLogger.getLogger("OnboardingActivity");

    /**
     * Created only when both SSID and BSSID are available. refreshTask and timeoutTask hold the
     * current futures so cancelScheduledTasks can stop them.
     */
    ScheduledExecutorService scheduler;
    ScheduledFuture refreshTask;
    ScheduledFuture timeoutTask;

    Button activateButton;
    Button directConfigButton;
    private TextView ssidText;
    PasswordEditText passwordInput;
    TextView failedText;
    private View tipsButton;

    View progressLayout;
    TextView sendInfoText;
    TextView searchDeviceText;
    View sendInfoLoading;
    View searchDeviceLoading;

    Drawable checkIcon = null;
    Drawable circleIcon = null;

    private boolean ssidHidden = false;
    String ssid = null;
    String bssid = null;
    String ipAddress = null;

    private WifiHelper wifiHelper = null;
    private DeviceQrInfo deviceInfo = null;
    private OnBoardingListener onboardingListener = null;

    /**
     * onClick starts an activation only while this is false; onActivationTimeout sets it back to
     * false.
     */
    private boolean activating = false;

    private final class OnboardingReportTask extends DataLoader {
        private OnboardingResult result = new OnboardingResult();

        public OnboardingReportTask(AbstractActivity activity, String errCode, String dev_jid, String router_ssid,
                String router_mac) {
            super(activity);
            result.dev_jid = dev_jid;
            result.onboarding = OnboardingResult.ONBOARDING_BROADCAST;
            result.err_code = errCode;
            // On success err_msg holds the server-time difference since startTimestamp divided by
            // 1000 and truncated: a difference of 42500 becomes "42".
            if (errCode == OnboardingResult.ERROR_CODE_SUCCESS) {
                long ts = ManagerFactory.getConnectionManager().getServerTimestamp();
                result.err_msg = String.valueOf((ts - startTimestamp) / 1000);
            }
            result.router_ssid = router_ssid;
            result.router_mac = router_mac;
        }

        @Override
        protected final Object loadData() {
            return reportInBackground();
        }

        /**
         * Any LinkusException is swallowed and null is always returned, so a failed report never
         * reaches the user. initSystemInfo fills in the phone details before sending.
         */
        private Void reportInBackground() {
            try {
                result.initSystemInfo(getApplicationContext());
                ServiceLocator.getMaintenanceApi();
                MaintenanceApi.addOnboardingLog(result);
            } catch (LinkusException e) {
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        super.initTitleBar();
        super.hideFunButton();
        super.setTitleResource(R.string.device_activated);

        activateButton = (Button) findViewById(R.id.activate_btn);
        directConfigButton = (Button) findViewById(R.id.direct_config_btn);
        directConfigButton.setVisibility(View.GONE);
        ssidText = (TextView) findViewById(R.id.ap_ssid);
        passwordInput = (PasswordEditText) findViewById(R.id.ap_psd);
        failedText = (TextView) findViewById(R.id.activate_failed_text);
        tipsButton = findViewById(R.id.activate_tips_btn);

        passwordInput.setRightIcon(R.drawable.ic_noshow);
        passwordInput.setmOnIconClickListener(new OnboardingPasswordToggleListener(this));

        activateButton.setOnClickListener(this);
        directConfigButton.setOnClickListener(this);
        tipsButton.setOnClickListener(this);

        progressLayout = findViewById(R.id.muticast_progress_layout);
        sendInfoText = (TextView) findViewById(R.id.send_info_txt);
        searchDeviceText = (TextView) findViewById(R.id.search_device_txt1);
        // setCompoundDrawables draws nothing without bounds, so both icons get their minimum size
        // as bounds here.
        checkIcon = getResources().getDrawable(R.drawable.ic_check);
        checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
        circleIcon = getResources().getDrawable(R.drawable.juke_circle_green);
        circleIcon.setBounds(0, 0, circleIcon.getMinimumWidth(), circleIcon.getMinimumHeight());
        sendInfoLoading = findViewById(R.id.send_info_loading);
        searchDeviceLoading = findViewById(R.id.search_device_loading);

        wifiHelper = new WifiHelper(this);

        ssid = wifiHelper.getSSID();
        bssid = wifiHelper.getBSSID();
        // Without Wi-Fi details the screen shows a toast and finishes; the listener and scheduler
        // are then never set up.
        if (ssid == null || bssid == null) {
            showToast(R.string.ensure_mobile_phone_connect_wifi);
            finishWithAnim();
        } else {
            // Quotes are stripped and colons become dashes: "aa:bb:cc:dd:ee:ff" becomes
            // "aa-bb-cc-dd-ee-ff".
            bssid = bssid.replace("\"", "").replace(":", "-");
            // ip地址
            long ipLong = wifiHelper.getIPAddress();
            // The lowest byte is the first octet: 0x0101A8C0 gives 192.168.1.1.
            ipAddress = String.format("%d.%d.%d.%d", (ipLong & 0xff), (ipLong >> 8 & 0xff), (ipLong >> 16 & 0xff),
                    (ipLong >> 24 & 0xff));

            // The network counts as hidden if the helper says so or its saved configuration is
            // marked hiddenSSID; here the value is only logged.
            ssidHidden = wifiHelper.getSSIDIsHidden();
            if (!ssidHidden) {
                WifiConfiguration configuration = wifiHelper.getWifiConfiguration(ssid);
                if (configuration != null) {
                    ssidHidden = configuration.hiddenSSID;
                }
            }

            logger.e("isSSIDHidden: " + ssidHidden);
            ssidText.setText(ssid);

            // A password saved for this SSID, as stored by the direct-config branch of onClick, is
            // pre-filled with the cursor at its end.
            String pwd = AccountManager.getInstance().getHomeWifiPassword(ssid);
            if (!TextUtils.isEmpty(pwd)) {
                passwordInput.setText(pwd);
                passwordInput.setSelection(pwd.length());
            }

            onboardingListener = new OnboardingBoardingListener(this);

            ManagerFactory.getOnboardingManager().addOnBoardingListener(onboardingListener);

            // Two threads let the repeating query and the timeout run at the same time.
            scheduler = new ScheduledThreadPoolExecutor(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ManagerFactory.getOnboardingManager().stopOnBoarding();
        ManagerFactory.getOnboardingManager().removeOnBoardingListener(onboardingListener);
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    // Marks the "send info" step as done and moves on to searching for the device.
    static void showInfoSent(OnboardingActivity activity) {
        activity.runOnUiThread(new OnboardingDrawableRunnable(activity, activity.sendInfoText));
        activity.runOnUiThread(new OnboardingProgressRunnable(activity));
    }

    static void beginOnboarding(OnboardingActivity activity, String ssid, String password, String bssid) {
        // The start time is taken before onbdStart so the success report measures from the
        // beginning of the attempt.
        activity.startTimestamp = ManagerFactory.getConnectionManager().getServerTimestamp();
        ManagerFactory.getOnboardingManager().onbdStart(ssid, password, bssid);
        activity.runOnUiThread(new OnboardingQueryRunnable(activity));
    }

    // Polls the device info every 3 s starting after 11 s, and gives up after 60 s.
    static void scheduleDeviceQuery(OnboardingActivity activity, QueryDeviceQrInfoParams params) {
        // Earlier futures are cancelled first, so repeated calls never leave an old poll or
        // timeout running. Fixed delay means each 3 s gap starts when the previous query finishes.
        activity.cancelScheduledTasks();
        activity.refreshTask = activity.scheduler.scheduleWithFixedDelay(new OnboardingQueryTask(activity, params),
                11L, 3L, TimeUnit.SECONDS);
        activity.timeoutTask = activity.scheduler.schedule(new OnboardingErrorRunnable(activity), 60L, TimeUnit.SECONDS);
    }

    static void resetStepIcons(OnboardingActivity activity) {
        activity.sendInfoText.setCompoundDrawables(activity.circleIcon, null, null, null);
        activity.searchDeviceText.setCompoundDrawables(activity.circleIcon, null, null, null);
    }

    static void onDeviceInfoReceived(OnboardingActivity activity, DeviceQrInfo info) {
        // Success needs a non-empty LID: the device info is kept, the success UI runs, a success
        // report with the LID is sent and both scheduled tasks stop. A null or empty reply ends
        // the attempt like a timeout.
        if (info != null && !TextUtils.isEmpty(info.LID)) {
            activity.deviceInfo = info;
            activity.runOnUiThread(new OnboardingSuccessRunnable(activity));
            activity.new OnboardingReportTask(activity, OnboardingResult.ERROR_CODE_SUCCESS, info.LID, activity.ssid,
                    activity.bssid).startLoading();
            activity.cancelScheduledTasks();
        } else {
            logger.e("deviceInfo is NULL");
            activity.onActivationTimeout();
        }
    }

    final void cancelScheduledTasks() {
        if (refreshTask != null) {
            // cancel(true) also interrupts a query that is running at that moment.
            refreshTask.cancel(true);
        }
        if (timeoutTask != null) {
            timeoutTask.cancel(true);
        }
    }

    final void onActivationTimeout() {
        // Stops the broadcast, allows a new activation, shows the failure UI and reports a timeout
        // with an empty device JID.
        ManagerFactory.getOnboardingManager().stopOnBoarding();
        activating = false;
        runOnUiThread(new OnboardingFailRunnable(this));

        new OnboardingReportTask(this, OnboardingResult.ERROR_CODE_TIMEOUT, "", ssid, bssid).startLoading();
    }

    /**
     * Set by beginOnboarding and read by the success report.
     */
    long startTimestamp;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activate_btn: {
                hideKeyboard(v.getWindowToken());
                String ssid = ssidText.getText().toString();
                // Activation needs a non-empty SSID and no attempt in progress. It hides the
                // failure text and the direct-config button and disables the button until the
                // runnables reset the UI. The runnable on TaskEngine receives the SSID and
                // password.
                if (ssid != null && ssid.length() != 0) {
                    if (!activating) {
                        failedText.setVisibility(View.GONE);
                        directConfigButton.setVisibility(View.GONE);
                        activateButton.setEnabled(false);

                        ssid = ssidText.getText().toString();
                        String pwd = passwordInput.getText().toString();
                        if (ssid.length() > 0) {
                            logger.e("----- startOnBoarding-----" + ssid);
                            TaskEngine.getInstance().submit(new OnboardingActivateRunnable(this, ssid, pwd));
                        }
                        hideKeyboard(v.getWindowToken());
                    }
                }
                break;
            }
            case R.id.activate_tips_btn:
                startActivityWithAnim(new Intent(this, JukeWifiNoticeActivity.class));
                break;
            case R.id.direct_config_btn: {
                // Hands SSID, BSSID, password and IP to the direct-config screen under "SSID",
                // "BSSID", "PSD" and "IP". It saves the password for this SSID first, then
                // finishes so Back does not return here.
                Intent intent = new Intent(OnboardingActivity.this, OnboardingDirectActivity.class);
                intent.putExtra("SSID", ssid);
                intent.putExtra("BSSID", bssid);
                intent.putExtra("PSD", passwordInput.getText().toString());
                intent.putExtra("IP", ipAddress);
                AccountManager.getInstance().saveHomeWifiPassword(ssid, passwordInput.getText().toString());
                startActivityWithAnim(intent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onRetry() {
    }

}
