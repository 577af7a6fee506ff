package net.alnetro.juketek.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.QueryDeviceQrInfoParams;
import net.alnetro.linkus.sdk.TaskEngine;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;
import net.alnetro.linkus.sdk.onboarding.OnBoardingListener;
import net.alnetro.linkus.sdk.onboarding.WifiHelper;

/**
 * Direct onboarding: the phone joins the device's own hotspot (SSID "PREFIX_devicetype_mac"),
 * hands it the home Wi-Fi credentials and then finds the device through the cloud, as in
 * OnboardingActivity.
 */
public class OnboardingDirectActivity extends BaseActivity {

    /**
     * Runs the cloud polling and the timeout, and is shut down in onDestroy.
     */
    ScheduledExecutorService scheduler;
    ScheduledFuture refreshTask;
    ScheduledFuture timeoutTask;

    /** Home network and phone address, handed over by OnboardingActivity. */
    String wifiName;
    String wifiPassword;
    String bssid;
    String ipAddress;
    /** Milliseconds the device is given to take the network. */
    long timeout = 60000L;

    WifiHelper wifiHelper;
    String reconnectWifiName;
    /** Device type and MAC read from the hotspot SSID the phone is on. */
    private QueryDeviceQrInfoParams deviceParams;
    private long startTimestamp;

    Drawable checkIcon;
    Drawable circleIcon;

    View contentLayout;
    View progressLayout;
    View tipsLayout;
    View nextButton;
    View sendInfoLoading;
    View searchDeviceLoading;
    private TextView sendInfoText;

    private OnBoardingListener onboardingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_direct);
        initTitleBar();
        hideFunButton();
        setTitleResource(R.string.direct_onboarding);

        // These are the extras under these keys, and a missing one is null here.
        wifiName = getIntent().getStringExtra("SSID");
        bssid = getIntent().getStringExtra("BSSID");
        wifiPassword = getIntent().getStringExtra("PSD");
        ipAddress = getIntent().getStringExtra("IP");
        wifiHelper = new WifiHelper(this);

        contentLayout = findViewById(R.id.content_layout);
        progressLayout = findViewById(R.id.progress_layout);
        tipsLayout = findViewById(R.id.tips_layout);
        nextButton = findViewById(R.id.next_btn1);
        sendInfoText = (TextView) findViewById(R.id.send_info_txt);
        sendInfoLoading = findViewById(R.id.send_info_loading);
        searchDeviceLoading = findViewById(R.id.search_device_loading);
        // setCompoundDrawables draws nothing without bounds, so each icon gets its own minimum
        // size as bounds.
        checkIcon = getResources().getDrawable(R.drawable.ic_check);
        checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
        circleIcon = getResources().getDrawable(R.drawable.juke_circle_green);
        circleIcon.setBounds(0, 0, circleIcon.getMinimumWidth(), circleIcon.getMinimumHeight());

        View.OnClickListener clickListener = new OnboardingDirectClickListener(this);
        nextButton.setOnClickListener(clickListener);
        findViewById(R.id.retry_btn).setOnClickListener(clickListener);
        findViewById(R.id.connect_oriwifi_btn).setOnClickListener(clickListener);

        onboardingListener = new OnboardingDirectBoardingListener(this);
        ManagerFactory.getOnboardingManager().addOnBoardingListener(onboardingListener);
        // Two threads let the timeout fire while a query is still running.
        scheduler = new ScheduledThreadPoolExecutor(2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The attempt is stopped and the listener removed, so no onboarding callback reaches a
        // destroyed screen. shutdownNow also interrupts a query in progress.
        ManagerFactory.getOnboardingManager().stopOnBoarding();
        ManagerFactory.getOnboardingManager().removeOnBoardingListener(onboardingListener);
        scheduler.shutdownNow();
    }

    /**
     * The phone must be on a device hotspot, whose SSID carries the device type and MAC tail.
     */
    boolean isSsidMatched(String ssid) {
        // As a side effect, deviceParams is kept for startDirectOnboarding, which needs this to
        // have returned true first.
        deviceParams = QueryDeviceQrInfoParams.parseFromSSID(ssid);
        return deviceParams != null && deviceParams.mac != null;
    }

    /**
     * Sends the credentials off the UI thread, then polls the cloud every 3 s from 11 s on until
     * the device shows up or the timeout passes.
     */
    void startDirectOnboarding() {
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        sendInfoText.setCompoundDrawables(circleIcon, null, null, null);
        runOnUiThread(new OnboardingDirectTitleRunnable(this));

        // Server time, not the phone's clock, marks the start that goes out with the queries.
        startTimestamp = ManagerFactory.getConnectionManager().getServerTimestamp();
        TaskEngine.getInstance().submit(new OnboardingDirectStartRunnable(this));

        QueryDeviceQrInfoParams params = deviceParams;
        params.onboarding_start = startTimestamp;
        // The query also carries a value made from the home BSSID and the phone address.
        params.createRetrieveMd5(bssid, ipAddress);
        // Tasks from an earlier attempt are cancelled first, so a retry never polls twice or keeps
        // an old timeout.
        cancelScheduledTasks();
        // With a fixed delay, each query starts 3 s after the last one ended. With instant queries
        // they run at 11, 14, ... 59 s, which is 17 queries before the 60 s timeout.
        refreshTask = scheduler.scheduleWithFixedDelay(new OnboardingDirectQueryTask(this, params), 11L, 3L,
                TimeUnit.SECONDS);
        timeoutTask = scheduler.schedule(new OnboardingDirectErrorRunnable(this), timeout, TimeUnit.MILLISECONDS);
    }

    void showSendingTitle(TextView title) {
        title.setText(R.string.direct_onboarding_sending);
    }

    /**
     * Success needs a non-empty LID; anything else is a failure. Called off the UI thread.
     */
    void handleDeviceInfo(DeviceQrInfo info) {
        if (info != null && !TextUtils.isEmpty(info.LID)) {
            // Polling and the timeout stop before success is shown, so no late timeout error
            // follows it.
            cancelScheduledTasks();
            runOnUiThread(new OnboardingDirectSuccessRunnable(this));
        } else {
            showErrorState();
        }
    }

    void showSendProgress() {
        runOnUiThread(new OnboardingDirectDrawableRunnable(this, sendInfoText));
    }

    void showReconnectWifiTip() {
        runOnUiThread(new OnboardingDirectHideRunnable(this));
    }

    /**
     * Back to the first step with a failure toast; the user may try again or go back.
     */
    void showErrorState() {
        runOnUiThread(new OnboardingDirectProgressRunnable(this));
        showToast(R.string.direct_onboarding_failed);
    }

    /**
     * Stops the attempt on the device side and shows the first step's tips again.
     */
    void resetDeviceState() {
        cancelScheduledTasks();
        ManagerFactory.getOnboardingManager().stopOnBoarding();
        tipsLayout.setVisibility(View.VISIBLE);
    }

    private void cancelScheduledTasks() {
        if (refreshTask != null) {
            // cancel(true) may interrupt a query that is running.
            refreshTask.cancel(true);
        }
        if (timeoutTask != null) {
            timeoutTask.cancel(true);
        }
    }
}
