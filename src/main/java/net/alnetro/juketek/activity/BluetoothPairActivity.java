/*
 * Walks the user through Bluetooth pairing on three panels: prepare, pairing and failed.
 * showPreparePanel, showPairing and showPairFailed each make exactly one of them visible and set
 * the matching title. onCreate builds the two tips with a coloured settings link, slides in the
 * device icon, and builds eight wait dots driven by a timer. It also registers
 * BluetoothPairListener and starts pairing. Back stops pairing, and destroy removes the listener
 * and cancels the timer.
 */
package net.alnetro.juketek.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;

import net.alnetro.juketek.R;
import net.alnetro.linkus.sdk.listener.BleDevicePairListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

public class BluetoothPairActivity extends BaseActivity {

    private ImageView wifiLeftIcon;
    private ImageView wifiRightIcon;
    private LinearLayout connectingWait;
    View[] dots = new View[8];
    private Timer timer = new Timer();
    private ImageView deviceIcon;
    private TextView openBluetoothText;
    /**
     * Exactly one of these panels is visible at a time.
     */
    View pairingPanel, preparePanel, failedPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_pair);
        initTitleBar();

        // 准备配对页面
        preparePanel = findViewById(R.id.layout_pair_prepare);
        openBluetoothText = (TextView) findViewById(R.id.wizard_open_bluetooth_phone);
        deviceIcon = (ImageView) findViewById(R.id.icon_bluetooth_device);
        String tipFormat = getString(R.string.ble_pair_tip1);
        // The span assumes the inserted text starts where the last '%' was. Example: "Tap %s"
        // gives index 4, and after formatting the link text occupies 4 to 4 plus its length. This
        // holds only if the placeholder is the last specifier and nothing before it changes
        // length.
        int blueTipIdx = tipFormat.lastIndexOf("%");
        String blueString = getString(R.string.open_bluetooth);
        tipFormat = String.format(tipFormat, blueString);
        SpannableStringBuilder builder = new SpannableStringBuilder(tipFormat);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.base_color));
        // EXCLUSIVE_INCLUSIVE also colours text later inserted right after the link.
        builder.setSpan(blueSpan, blueTipIdx, blueTipIdx + blueString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        openBluetoothText.setText(builder);
        openBluetoothText.setOnClickListener(new BluetoothSettingsLauncher(this));

        // 蓝牙设备图标的动画
        float iconWidth = getResources().getDimension(R.dimen.wizard_bluetooth_device_width);
        // Moves the icon from one icon width to the right back to its own place over 2000 ms, and
        // setFillAfter keeps it at the end position.
        Animation translateAnim = new TranslateAnimation(iconWidth, 0, 0, 0);
        translateAnim.setDuration(2000);
        translateAnim.setFillAfter(true);
        deviceIcon.setAnimation(translateAnim);
        translateAnim.start();

        // 配对过程界面
        setupPairingViews();

        // 配对失败的界面
        failedPanel = findViewById(R.id.layout_pair_failed);
        retryTipText = (TextView) findViewById(R.id.wizard_try_open_bluetooth_phone);
        retryButton = (Button) findViewById(R.id.btn_retry);
        tipFormat = getString(R.string.wizard_try_open_bluetooth_phone);
        blueTipIdx = tipFormat.lastIndexOf("%");
        blueString = getString(R.string.open_bluetooth);
        tipFormat = String.format(tipFormat, blueString);
        builder = new SpannableStringBuilder(tipFormat);
        blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.base_color));
        builder.setSpan(blueSpan, blueTipIdx, blueTipIdx + blueString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        retryTipText.setText(builder);
        retryTipText.setOnClickListener(new BluetoothSettingsOpener(this));
        retryButton.setOnClickListener(new PairRetryListener(this));

        showPreparePanel();

        // The listener is removed again in onDestroy.
        ManagerFactory.getBlueToothDeviceManager().setBleDevicePairListener(pairListener);
        ManagerFactory.getBlueToothDeviceManager().startPairingDevice();

    }

    /**
     * Field initializers run before onCreate, so this listener already exists when onCreate
     * registers it.
     */
    private BleDevicePairListener pairListener = new BluetoothPairListener(this);
    private TextView retryTipText;
    private Button retryButton;

    @Override
    protected final void handleBack() {
        super.handleBack();
        // Pairing is stopped only when leaving through back; onDestroy does not stop it.
        ManagerFactory.getBlueToothDeviceManager().stopPairingDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((AnimationDrawable) wifiLeftIcon.getDrawable()).start();
        ((AnimationDrawable) wifiRightIcon.getDrawable()).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ManagerFactory.getBlueToothDeviceManager().removeBleDevicePairListener();
        // Stops the dot task, which would otherwise keep running after the screen is gone.
        timer.cancel();
    }

    /**
     * Position in the wait-dot cycle; restartDots sets it back to 0.
     */
    int dotIndex;

    private void setupPairingViews() {
        pairingPanel = findViewById(R.id.layout_pairing);
        wifiLeftIcon = (ImageView) findViewById(R.id.icon_wifi_left);
        wifiRightIcon = (ImageView) findViewById(R.id.icon_wifi_right);
        connectingWait = (LinearLayout) findViewById(R.id.connecting_wait);

        for (int i = 0; i < dots.length; i++) {
            View dot = new View(this);
            int dimen = getResources().getDimensionPixelSize(R.dimen.connecting_wait_dot_width);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dimen, dimen);
            // Each dot is a square of connecting_wait_dot_width, with that same gap above, below
            // and to its right.
            lp.setMargins(0, dimen, dimen, dimen);
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(R.drawable.bluedot);
            dot.setVisibility(View.INVISIBLE);
            dots[i] = dot;
            connectingWait.addView(dot);
        }

        ProgressTimerTask timerTask = new ProgressTimerTask(this);
        // java.util.Timer runs the task on its own background thread, first after 1 ms and then
        // every 300 ms.
        timer.schedule(timerTask, 1, 300);
    }

    @Override
    public final void onRetry() {
    }

    final void showPreparePanel() {
        setTitleResource(R.string.bluetooth_pair);
        preparePanel.setVisibility(View.VISIBLE);
        pairingPanel.setVisibility(View.GONE);
        failedPanel.setVisibility(View.GONE);

        // Each return to the prepare panel starts pairing again.
        ManagerFactory.getBlueToothDeviceManager().startPairingDevice();
    }

    void showPairFailed() {
        setTitleResource(R.string.ble_pair_failed);
        preparePanel.setVisibility(View.GONE);
        pairingPanel.setVisibility(View.GONE);
        failedPanel.setVisibility(View.VISIBLE);
    }

    /**
     * All dots were shown: the next round of the wait animation starts from the first dot.
     */
    void restartDots() {
        dotIndex = 0;
    }

    void showPairing() {
        setTitleResource(R.string.bluetooth_pairing);
        preparePanel.setVisibility(View.GONE);
        pairingPanel.setVisibility(View.VISIBLE);
        failedPanel.setVisibility(View.GONE);
    }
}
