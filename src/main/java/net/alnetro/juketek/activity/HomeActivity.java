/*
 * Runs the home screen: a grid of the user's stored devices, topped by a header with a title and a
 * weather widget and ended by a tip that shows only while the grid is empty. onCreate builds the
 * views, fills the grid from the roster table and keeps it current through a content observer on
 * the roster URIs, while HomeCwmprpcListener and userListener update it from device and account
 * events. Once logged in, loadInitialData starts a one-time batch of background loaders for device
 * types, app version, user info and dealer brand, plus location, whose city fixes feed WeatherTask
 * until a weather result stops the location client. Every listener added in onCreate is removed
 * again in onDestroy.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.RosterGridAdapter;
import net.alnetro.juketek.bean.AlarmInfo;
import net.alnetro.juketek.bean.ApkVersionInfo;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.bean.JingXiaoShangInfo;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.bean.WeatherInfo;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.skin.ApkVersionCache;
import net.alnetro.juketek.db.dao.AlarmInfoDao;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.util.PermissionUtil;
import net.alnetro.juketek.view.GridViewWithHeaderAndFooter;
import net.alnetro.juketek.view.avatar.ImageOptions;
import net.alnetro.juketek.view.dialog.DialogHelper;
import net.alnetro.juketek.view.popup.AboutUsDialog;
import net.alnetro.juketek.view.popup.ListPopup;
import net.alnetro.linkus.helper.PrefsStore;
import net.alnetro.linkus.helper.SystemHelper;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.bean.UserInfo;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.jivesoftware.smack.ConnectionListener;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements ConnectionListener {

    private static LinkusLogger logger = LinkusLogger.getLogger(HomeActivity.class.getName());
    /**
     * Set only when onCreate runs without saved state, and cleared by the first loadInitialData
     * call, so the startup loaders run at most once per fresh creation; a screen rebuilt from
     * saved state never runs them.
     */
    private boolean firstLoad = false;
    private GridViewWithHeaderAndFooter devicesGrid = null;
    TextView deviceTitleView;
    private TextView brandTitleView;

    ImageView addDeviceButton;
    /**
     * Replaced wholesale by each refreshDeviceList call rather than refilled; the same list is
     * handed to the adapter, and its size decides whether the empty-grid tip shows.
     */
    ArrayList<RosterItemDB> devices = new ArrayList<>();
    RosterGridAdapter deviceAdapter;

    // 天气预报
    private ImageView weatherIcon;
    private TextView cityText;
    private TextView tempText;
    private TextView pmText;
    private TextView currentTempText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView airQualityText;
    /**
     * Created lazily by startLocation and shared with WeatherTask, which stops and destroys it
     * once weather has loaded; onDestroy destroys it again if it exists.
     */
    private AMapLocationClient locationClient;

    private RosterObserver rosterObserver;
    private SettingsObserver settingsObserver;
    private AboutUsDialog menuPopup;
    ListPopup addDevicePopup;
    private View addTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // 请求权限
        PermissionUtil.requestPermissions(this, PermissionUtil.permissions);

        ManagerFactory.getConnectionManager().addConnectionListener(this);
        ManagerFactory.getConnectionManager().addLoginSuccessListener(loginSuccessListener);

        // 首次创建
        if (savedInstanceState == null) {
            firstLoad = true;
        }

        // 显示头部widget
        LayoutInflater inflater = getLayoutInflater();
        View head = inflater.inflate(R.layout.weather_style, null);
        deviceTitleView = (TextView) head.findViewById(R.id.juke_title);
        // The header title starts from the current user's display name plus a fixed suffix;
        // userListener rewrites it when the account's user changes.
        deviceTitleView.setText((LinkusApplication.getCurrentUser().toRosterItemDB().displayName + getString(R.string.device_title)));
        // 添加设备按钮
        addDeviceButton = (ImageView) findViewById(R.id.juke_home_add_device);
        addDeviceButton.setOnClickListener(addDeviceClickListener);

        // 主界面 设备列表和添加
        devicesGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_devices);
        // The tip is inflated without a parent, added as the grid footer, and toggled by
        // setAddTipVisible after each list change.
        addTipView = inflater.inflate(R.layout.home_add_tip_layout, null);
        devicesGrid.addHeaderView(head);
        devicesGrid.addFooterView(addTipView);
        deviceAdapter = new RosterGridAdapter(this, devicesGrid);
        devicesGrid.setAdapter(deviceAdapter);


        // 设置weather widget
        weatherIcon = (ImageView) head.findViewById(R.id.juke_weather_icon);
        cityText = (TextView) head.findViewById(R.id.juke_city_text);
        tempText = (TextView) head.findViewById(R.id.juke_temp_text);
        pmText = (TextView) head.findViewById(R.id.juke_pm_text);
        currentTempText = (TextView) head.findViewById(R.id.juke_temp_cur_text);
        maxTempText = (TextView) head.findViewById(R.id.juke_max_temp);
        minTempText = (TextView) head.findViewById(R.id.juke_min_temp);
        airQualityText = (TextView) head.findViewById(R.id.juke_temp_qa);

        // 标题
        super.setNavigateVisible(false);
        brandTitleView = (TextView) findViewById(R.id.title);

        // Starts with the dealer brand saved by an earlier BrandInfoTask, falling back to the
        // login title when none is stored or its name is empty; BrandInfoTask replaces it once
        // fresh data arrives.
        JingXiaoShangInfo info = PrefsStore.loadObject(getApplicationContext(), JingXiaoShangInfo.class);
        if (info != null && !TextUtils.isEmpty(info.brandName)) {
            brandTitleView.setText(info.brandName);
        } else {
            brandTitleView.setText(R.string.login_title);
        }

        ManagerFactory.getDeviceManager().addCwmprpcIQListener(cwmprpcListener);
        // The Handler is created on the UI thread here, so the observer's onChange calls run there
        // and may touch the grid directly; descendants are included, so single-item URIs also
        // reach onChange(boolean, Uri).
        rosterObserver = new RosterObserver(new Handler());
        getContentResolver().registerContentObserver(JuketekUris.rosterItemsUri, true, rosterObserver);
        refreshDeviceList();

        AccountManager.getInstance().addUserListener(userListener);
    }

    /**
     * updateDeviceTitle posts the text to the UI thread, so this callback may run on any thread; a
     * null user leaves the title unchanged.
     */
    private SuccessListener<User> userListener = new SuccessListener<User>() {
        @Override
        public void onSuccess(User user) {
            if (user != null)
                updateDeviceTitle(user.toRosterItemDB().displayName + getString(R.string.device_title));
        }
    };

    // Every CwmprpcIQ comes here off the UI thread, the answers to the grid's own status queries
    // too; HomeCwmprpcListener takes only the config changes, and updates the grid on the UI thread.
    private SuccessListener<CwmprpcIQ> cwmprpcListener = new HomeCwmprpcListener(this);

    private void updateDeviceTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceTitleView.setText(title);
            }
        });
    }

    /**
     * Builds the popup on the first tap and reuses it on later ones, anchored to the add button.
     */
    void showAddDevicePopup() {
        if (addDevicePopup == null) {
            addDevicePopup = new ListPopup(this);
        }
        addDevicePopup.show(addDeviceButton, 10);
    }

    /**
     * Reloads every stored roster item and resets the grid: the list is swapped for a fresh query
     * result, the tip is shown only when that result is empty, and the adapter then refreshes the
     * status of every item.
     */
    private void refreshDeviceList() {
        logger.d(" initDeviceViewAndData ");
        devices.clear();
        DaoProvider.getRosterDao();
        devices = RosterItemDao.getAllRosterItems();
        if (devices.size() <= 0) {
            setAddTipVisible(false);
        } else {
            setAddTipVisible(true);
        }
        deviceAdapter.setItems(devices);
        deviceAdapter.notifyDataSetChanged();
        deviceAdapter.refreshAllStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initial data is loaded only once logged in; if the login has not finished yet,
        // loginSuccessListener makes the same call later.
        if (ManagerFactory.getConnectionManager().isLogin()) {
            loadInitialData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ManagerFactory.getConnectionManager().removeConnectionListener(this);
        ManagerFactory.getConnectionManager().removeLoginSuccessListener(loginSuccessListener);
        ManagerFactory.getDeviceManager().removeCwmprpcIQListener(cwmprpcListener);
        if (settingsObserver != null) getContentResolver().unregisterContentObserver(settingsObserver);
        if (rosterObserver != null) getContentResolver().unregisterContentObserver(rosterObserver);
        AccountManager.getInstance().removeUserListener(userListener);
        if (locationClient != null) locationClient.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; request code 13 carries a scanned code in the
        // "result" extra, which is logged and passed to handleQrCode.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 13:
                    // 处理扫描结果
                    logger.i("zXing scan result: " + data.getStringExtra("result"));
                    handleQrCode(data.getStringExtra("result"));
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuPopup != null) {
                menuPopup.dismiss();
            }
        }
        // After the popup is dismissed the back key goes on to the default handling, which
        // finishes the screen.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself first closes an open menu popup, then gets
        // the default handling.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public final void onRetry() {
    }

    @Override
    protected final void confirmMessageDialog() {
        // Confirming the base message dialog also runs logoutAndLogin.
        super.confirmMessageDialog();
        logoutAndLogin();
    }

    @Override
    protected final void dismissMessageDialog() {
        super.dismissMessageDialog();
    }

    @Override
    public void reconnectingIn(int seconds) {

    }

    @Override
    public void reconnectionSuccessful() {

    }

    @Override
    public void reconnectionFailed(Exception e) {

    }

    /**
     * Both a normal close and a close on error go to onConnectionLost; the reconnection callbacks
     * above leave the screen as it is.
     */
    @Override
    public void connectionClosed() {
        onConnectionLost();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        onConnectionLost();
    }

    public enum WeatherString {
        qing, yin, baoyu, bingbao, dafeng, daxue, dayu, dongyu, duoyun, fuchen, leizhenyu,
        leizhenyubingbao, mai, wu, xiaoxue, xiaoyu, yujiaxue, zhenxue, zhenyu, zhongxue,
        baoxue, zhongyu;

        /**
         * Lower-cases the text and looks up the constant by name; Enum.valueOf throws
         * IllegalArgumentException for a name outside the list, and a null argument fails on
         * toLowerCase.
         */
        public static WeatherString getWeatherString(String weather) {
            return WeatherString.valueOf(weather.toLowerCase());
        }
    }

    private View.OnClickListener addDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAddDevicePopup();
        }
    };

    /**
     * Runs loadInitialData after a login, covering the case where onResume came before the
     * connection was logged in; firstLoad keeps the loaders from starting a second time.
     */
    private SuccessListener<String> loginSuccessListener = new SuccessListener<String>() {
        @Override
        public void onSuccess(String data) {
            loadInitialData();
        }
    };

    /** The stored alarms, the first page of them. */
    static ArrayList<AlarmInfo> loadAlarmData() {
        return AlarmInfoDao.queryPage(0);
    }

    /**
     * Starts the startup loaders and location in one batch, then clears firstLoad whether or not
     * they ran, so later resumes and logins do nothing here.
     */
    protected final void loadInitialData() {
        logger.e("onCreate=" + firstLoad);
        if (firstLoad) {
            new DeviceTypeTask().startLoading();
            new ApkVersionTask().startLoading();

            // 获取用户信息
            new UserInfoTask().startLoading();
            new BrandInfoTask(this).startLoading();

            startLocation();

        }
        firstLoad = false;
    }

    public final class UserInfoTask extends DataLoader {

        LinkusException lastError;

        public UserInfoTask() {
            super(HomeActivity.this);
        }

        @Override
        protected final Object loadData() {
            return loadUserInfo();
        }

        /**
         * Fetches the profile, merges it into the current user and saves it, then saves a second,
         * smaller login record holding only username, JID, uid, avatar URL and mobile. A
         * LinkusException is logged, kept in lastError and turns the result into null.
         */
        private UserInfo loadUserInfo() {
            UserInfo res = null;
            try {
                res = ManagerFactory.getRosterManager().getUserInfo();
                User user = LinkusApplication.getCurrentUser();
                user.setUserInfo(res);
                AccountManager.getInstance().saveUser(user);

                User loginUser = new User(user.username, user.JID, user.uid);
                loginUser.avatarUrl = res.avatarUrl;
                loginUser.mobile = res.mobile;
                AccountManager.getInstance().saveLoginedUser(loginUser);
            } catch (LinkusException e) {
                logger.e(e);
                lastError = e;
                res = null;
            }
            return res;
        }
    }

    /**
     * Asks the maintenance API for dealers; onDataLoaded uses only the first entry, and only when
     * its brand name is non-empty, showing it in the title and saving it to preferences for the
     * next onCreate. A null or empty list leaves the title as it is.
     */
    public final class BrandInfoTask extends DataLoader {
        public BrandInfoTask(AbstractActivity activity) {
            super(activity);
        }

        @Override
        protected final Object loadData() {
            return ServiceLocator.getMaintenanceApi().getDealers();
        }

        @Override
        protected final void onDataLoaded(Object data) {
            ArrayList<JingXiaoShangInfo> brandInfos = (ArrayList<JingXiaoShangInfo>) data;
            super.onDataLoaded(brandInfos);
            if (brandInfos != null && brandInfos.size() > 0) {
                JingXiaoShangInfo brandInfo = brandInfos.get(0);
                if (!TextUtils.isEmpty(brandInfo.brandName)) {
                    brandTitleView.setText(brandInfo.brandName);
                    PrefsStore.saveObject(HomeActivity.this.getApplicationContext(), brandInfo);
                }
            }
        }

        /**
         * Overridden with an empty body and no super call, so the base class's pre-load step is
         * skipped for this task.
         */
        @Override
        protected final void onPreLoad() {

        }
    }


    public final class DeviceTypeTask extends DataLoader {

        public DeviceTypeTask() {
            super(HomeActivity.this);
        }

        @Override
        protected final Object loadData() {
            return syncDeviceTypes();
        }

        /**
         * Fetches the device type list. When no types were cached before, the list is saved and
         * each stored roster item gets setDisplayName and is written back with updateDisplayName;
         * when a cache exists it is just overwritten. A null list or a LinkusException leaves the
         * cache untouched, and the result is always null.
         */
        private Void syncDeviceTypes() {
            try {
                ArrayList<DeviceType> deviceTypes = ServiceLocator.getDeviceApi().getDeviceTypes();
                if (deviceTypes != null) {
                    if (AccountManager.getInstance().getDeviceTypes() == null) {
                        AccountManager.getInstance().saveDeviceTypes(deviceTypes);
                        DaoProvider.getRosterDao();
                        for (RosterItemDB rosterItem : RosterItemDao.getAllRosterItems()) {
                            rosterItem.setDisplayName();
                            DaoProvider.getRosterDao();
                            RosterItemDao.updateDisplayName(rosterItem);
                        }
                    } else {
                        AccountManager.getInstance().saveDeviceTypes(deviceTypes);
                    }
                }
            } catch (LinkusException e) {
                logger.e(e);
            }
            return null;
        }
    }

    public final class ApkVersionTask extends DataLoader {

        public ApkVersionTask() {
            super(HomeActivity.this);
        }

        @Override
        protected final Object loadData() {
            return loadApkVersion();
        }

        /**
         * A non-null result, whether a fresh server answer or a cached one still ahead of the
         * installed version, opens the update dialog.
         */
        @Override
        protected final void onDataLoaded(Object data) {
            ApkVersionInfo apkVersionInfo = (ApkVersionInfo) data;
            super.onDataLoaded(apkVersionInfo);
            if (apkVersionInfo != null) {
                DialogHelper.showUpdateDialog(HomeActivity.this, apkVersionInfo);
            }
        }

        /**
         * Decides which version info to offer, or null for no dialog; with nothing cached, the
         * server is asked with the installed name, code and package.
         */
        private ApkVersionInfo loadApkVersion() {
            ApkVersionInfo res = null;
            try {
                String versionName = SystemHelper.getAppVersionName(HomeActivity.this.getApplicationContext(), HomeActivity.this.getPackageName());
                int versionCode = SystemHelper.getAppVersionCode(HomeActivity.this.getApplicationContext(), HomeActivity.this.getPackageName());
                ApkVersionInfo apkVersionInfo = AccountManager.getInstance().getApkVersionInfo();

                if (apkVersionInfo == null) {
                    res = ServiceLocator.getApiBase().fetchNewestApp(versionName, versionCode, HomeActivity.this.getPackageName());
                } else {
                    // Version codes order the releases ("1.10" after "1.9"). When the cached newest
                    // version is not ahead of the installed one, the cache is cleared and the
                    // server is asked again.
                    int currentVersionCompareLocal = Integer.compare(apkVersionInfo.version_code, versionCode);
                    if (currentVersionCompareLocal <= 0) {
                        AccountManager.getInstance().clearApkVersionInfo();
                        ApkVersionCache.getInstance().cancelDownload(apkVersionInfo);
                        res = ServiceLocator.getApiBase().fetchNewestApp(versionName, versionCode, HomeActivity.this.getPackageName());
                    } else {
                        // The cached version is ahead: a forced install is offered at once, any
                        // other only when updateDelayExpire returns true. Example: installed code
                        // 11 against cached 12 gives 1, so the cache is used; installed 12 gives
                        // 0, and the server is asked again.
                        if (apkVersionInfo.install_control == ApkVersionInfo.INSTALL_CONTROL_FORCE) {
                            res = apkVersionInfo;
                        } else {
                            boolean isNeedUpdate = apkVersionInfo.updateDelayExpire();
                            if (isNeedUpdate) {
                                res = apkVersionInfo;
                            }
                        }
                    }
                }
            } catch (LinkusException e) {
                logger.e(e);
            }
            return res;
        }
    }

    final class WeatherTask extends DataLoader {

        private String cityName;

        public WeatherTask(AbstractActivity activity, String city) {
            super(activity);
            cityName = city;
        }

        @Override
        protected final Object loadData() {
            return loadWeather();
        }

        /**
         * A LinkusException is swallowed and yields null, which makes onDataLoaded do nothing.
         */
        private WeatherInfo loadWeather() {
            WeatherInfo weatherInfo = null;
            try {
                weatherInfo = ServiceLocator.getMaintenanceApi().getWeather(cityName);
            } catch (LinkusException e) {
            }
            return weatherInfo;
        }

        @Override
        protected final void onDataLoaded(Object data) {
            int pm=0;
            WeatherInfo weatherInfo = (WeatherInfo) data;
            super.onDataLoaded(weatherInfo);
            // Location is stopped only after a weather result arrives, so while requests fail,
            // each further location callback starts another WeatherTask.
            if (tempText != null && weatherInfo != null) {
                if (locationClient != null){
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
                // A missing or empty forecast list leaves the widget untouched, though location
                // has already been stopped above.
                if (weatherInfo.weather_data == null) {
                    return;
                }
                if (weatherInfo.weather_data.size() == 0) {
                    return;
                }
                WeatherInfo.DayWeather day = weatherInfo.weather_data.get(0);
                String currentTemp = weatherInfo.subTemperatureCur(day.week);
                if (!TextUtils.isEmpty(currentTemp)) {
                    currentTempText.setText(currentTemp + "°");
                }
                // Both bounds are cut from the first day's temperature text around the "~": max
                // from the start up to it, min from two characters past it up to the "℃", indices
                // that fit text shaped like "30 ~ 20℃", giving 30 and 20. Integer.parseInt throws
                // on text that does not trim to a number.
                String maxTemp = weatherInfo.subTemperature(day.temperature, 0, day.temperature.indexOf("~"));
                String minTemp = weatherInfo.subTemperature(day.temperature, day.temperature.indexOf("~") + 2, day.temperature.indexOf("℃"));
                int max = Integer.parseInt(maxTemp.trim());
                int min = Integer.parseInt(minTemp.trim());
                // An empty PM2.5 string leaves pm at 0, which grades as the best band and keeps
                // pmText unchanged below.
                if(!weatherInfo.pm25.trim().equals("")) {
                     pm = Integer.parseInt(weatherInfo.pm25.trim());
                }
                // Bands by PM2.5: up to 50, 51 to 100, 101 to 150, 151 to 200, 201 to 300 and
                // above 300; for example pm 120 gives the third phrase and, below, colour
                // juke_w_3. Only the two lowest grades are one character long, and only they get
                // the 36 text size.
                String phrase = pm <= 50 ? "优" : (pm > 50 && pm <= 100 ? "良" : (pm > 100 && pm <= 150) ? "轻度\n污染" :
                        (pm > 150 && pm <= 200) ? "中度\n污染" : (pm > 200 && pm <= 300) ? "重度\n污染" : pm > 300 ? "严重\n污染" : "未知");
                if (phrase.length() == 1) {
                    airQualityText.setTextSize(36.0f);
                }
                airQualityText.setText(phrase);
                Resources resources = HomeActivity.this.getBaseContext().getResources();
                // The colour bands follow the phrase bands, except that values above 300 are split
                // again at 500, giving seven colours for six phrases.
                if (resources != null) {
                    if (pm <= 50) {
                        ColorStateList colorStateList = resources.getColorStateList(R.color.juke_w_1);
                        if (colorStateList != null) {
                            airQualityText.setTextColor(colorStateList);
                        }
                    } else if (pm > 50 && pm <= 100) {
                        ColorStateList colorStateList = resources.getColorStateList(R.color.juke_w_2);
                        if (colorStateList != null) {
                            airQualityText.setTextColor(colorStateList);
                        }
                    } else if (pm > 100 && pm <= 150) {
                        ColorStateList colorStateList = resources.getColorStateList(R.color.juke_w_3);
                        if (colorStateList != null) {
                            airQualityText.setTextColor(colorStateList);
                        }
                    } else if (pm > 150 && pm <= 200) {
                        ColorStateList colorStateList = resources.getColorStateList(R.color.juke_w_4);
                        if (colorStateList != null) {
                            airQualityText.setTextColor(colorStateList);
                        }
                    } else if (pm > 200 && pm <= 300) {
                        ColorStateList colorStateList = resources.getColorStateList(R.color.juke_w_5);
                        if (colorStateList != null) {
                            airQualityText.setTextColor(colorStateList);
                        }
                    } else if (pm > 300 && pm <= 500) {
                        ColorStateList colorStateList = resources.getColorStateList(R.color.juke_w_6);
                        if (colorStateList != null) {
                            airQualityText.setTextColor(colorStateList);
                        }
                    } else if (pm > 500) {
                        ColorStateList colorStateList = resources.getColorStateList(R.color.juke_w_7);
                        if (colorStateList != null) {
                            airQualityText.setTextColor(colorStateList);
                        }
                    }
                }
                // When the parsed max is not above min the two strings are swapped, so the higher
                // figure lands in maxTempText.
                if (maxTemp != "" && minTemp != "") {
                    if (max > min) {
                        maxTempText.setText(maxTemp + "°");
                        minTempText.setText(minTemp + "°");
                    } else {
                        maxTempText.setText(minTemp + "°");
                        minTempText.setText(maxTemp + "°");
                    }
                }
                cityText.setText(weatherInfo.currentCity);
                if (pm != 0) {
                    pmText.setText(weatherInfo.pm25);
                }
                tempText.setText(day.weather);
                // The day icon is fetched asynchronously by Universal Image Loader with the app's
                // default display options.
                ImageLoader.getInstance().displayImage(day.dayPictureUrl, weatherIcon, ImageOptions.getDefaultOptions());
            }
        }
    }

    public final class RosterObserver extends ContentObserver {

        public RosterObserver(Handler handler) {
            super(handler);
        }

        /**
         * Before Jelly Bean the platform calls only this one-argument form, so it reloads the
         * whole list; from Jelly Bean on the two-argument form handles every change, and the
         * version checks keep a change from being handled twice.
         */
        @Override
        public final void onChange(boolean selfChange) {
            if (deviceAdapter != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    refreshDeviceList();
                }
            }
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            if (deviceAdapter != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // A change on the whole roster URI reloads everything; a change on one item's
                    // URI reloads only that item, unless the lookup no longer finds it, in which
                    // case the full list is reloaded.
                    if (uri.equals(JuketekUris.rosterItemsUri)) {
                        refreshDeviceList();
                    } else {
                        DaoProvider.getRosterDao();
                        RosterItemDB rosterItem = RosterItemDao.getRosterItem(uri);
                        if (null == rosterItem) {
                            refreshDeviceList();
                        } else {
                            // The single item is merged into the adapter and its status queried;
                            // the tip is then set from the size of devices.
                            deviceAdapter.addOrUpdateItem(rosterItem);
                            deviceAdapter.queryStatus(rosterItem);

                            if (devices.size() <= 0) {
                                setAddTipVisible(false);
                            } else {
                                setAddTipVisible(true);
                            }
                        }
                    }
                }
            }
        }
    }

    public final class SettingsObserver extends ContentObserver {

        /**
         * With a null Handler, onChange is delivered on a binder thread rather than the UI thread.
         */
        protected SettingsObserver() {
            super(null);
        }

        @Override
        public final void onChange(boolean selfChange) {
        }
    }

    private void onConnectionLost() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    // true: 已有设备，隐藏添加提示
    private void setAddTipVisible(boolean visible){
        if(visible){
            addTipView.setVisibility(View.GONE);
        }else{
            addTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始定位
     */
    public final void startLocation() {
        // The client is built and configured only once; later calls reuse it and just restart
        // location.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(LinkusApplication.getInstance());
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            // High-accuracy mode with a fix every 2000 ms; the listener starts a WeatherTask for
            // each successful fix that names a city.
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setInterval(2000L);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(new AMapLocationListener() {

                @Override
                public void onLocationChanged(AMapLocation location) {
                    // Error code 0 means a fix: every "市" and "省" is removed from the city, so
                    // "杭州市" becomes "杭州", before the weather lookup. A null city skips that fix,
                    // and a failed fix stops location.
                    if (location.getErrorCode() == 0) {
                        String locationCity = location.getCity();
                        if (locationCity == null) {
                            return;
                        } else {
                            new WeatherTask(HomeActivity.this, locationCity.replaceAll("市", "").replaceAll("省", "")).startLoading();
                        }
                    } else {
                        if (locationClient != null){
                            locationClient.stopLocation();
                        }
                    }
                }
            });
        }
        locationClient.startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is passed to PermissionUtil, and both of its callbacks leave the
        // screen unchanged.
        if (requestCode == 2) {
            PermissionUtil.handlePermissionResult(this, permissions, new PermissionUtil.Callback() {
                @Override
                public void onGranted(String... permissions) {

                }

                @Override
                public void onDenied(String... permissions) {

                }
            });
        }
    }

}
