package net.alnetro.juketek.activity;

import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.skin.ApkVersionCache;
import net.alnetro.juketek.bean.ApkVersionInfo;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.bean.JingXiaoShangInfo;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.fragment.DeviceFragment;
import net.alnetro.juketek.fragment.MainFragment;
import net.alnetro.juketek.fragment.SettingFragment;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.view.dialog.DialogHelper;
import net.alnetro.linkus.helper.PrefsStore;
import net.alnetro.linkus.helper.SystemHelper;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.bean.UserInfo;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Home screen with three swipeable tabs. It listens for XMPP connection changes to show or hide
 * the offline banner, and it starts the unread, update, device-type, user-info and brand loads
 * once per creation.
 */
public class HomeTabActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ConnectionListener {
    MainFragment mainFragment;
    DeviceFragment deviceFragment;
    SettingFragment settingFragment;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private int currentTab = 0;
    private ViewPager viewPager;
    private RadioButton deviceTab;
    private ImageView unreadBadge;
    private static LinkusLogger logger = LinkusLogger.getLogger(HomeTabActivity.class.getName());
    View offlineTips = null;
    private SuccessListener<String> loginSuccessListener = new HomeTabLoginListener(this);
    private SuccessListener<User> userListener = new HomeInfoSuccessListener(this);
    private RadioGroup tabGroup;
    private long lastBackPressTime;
    private UnreadObserver unreadObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_tab);

        setNavigateVisible(false);
        unreadBadge = (ImageView) findViewById(R.id.ic_circle2);
        tabGroup = (RadioGroup) findViewById(R.id.home_tab);
        tabGroup.setOnCheckedChangeListener(this);
        mainFragment = new MainFragment();
        deviceFragment = new DeviceFragment();
        settingFragment = new SettingFragment();

        fragments.add(mainFragment);
        fragments.add(deviceFragment);
        fragments.add(settingFragment);
        viewPager = (ViewPager) findViewById(R.id.tabcontent);
        // The limit equals the page count, so no tab fragment is ever destroyed when it leaves the
        // screen, and tab fragments keep their state.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new HomeAdapter(getSupportFragmentManager()));
        tabGroup = (RadioGroup) findViewById(R.id.home_tab);
        tabGroup.setOnCheckedChangeListener(this);

        deviceTab = (RadioButton) findViewById(R.id.tab_item_device);
        // The device radio button drives page 0 through onCheckedChanged, so checking it selects
        // the first page at startup.
        deviceTab.setChecked(true);
        deviceTab = (RadioButton) findViewById(R.id.tab_item_device);
        deviceTab.setChecked(true);
        ManagerFactory.getConnectionManager().addConnectionListener(this);
        ManagerFactory.getConnectionManager().addLoginSuccessListener(loginSuccessListener);
        offlineTips = findViewById(R.id.offline_tips);
        offlineTips.setOnClickListener(new HomeWifiSettingsClickListener(this));
        unreadObserver = new UnreadObserver(new Handler());
        // The observer is registered with descendants set to true, so changes to any alarm row
        // under this uri refresh the badge. It is unregistered in onDestroy.
        getContentResolver().registerContentObserver(JuketekUris.alarmInfoIdUri, true, unreadObserver);
        AccountManager.getInstance().addUserListener(userListener);
        new UnreadCountTask().startLoading();
        new ApkVersionTask().startLoading();
        new DeviceSyncTask().startLoading();
        new UserInfoTask().startLoading();
        new BrandInfoTask().startLoading();
    }

    @Override
    protected void onDestroy() {
        // Everything registered in onCreate is released, so no event reaches a destroyed activity.
        ManagerFactory.getConnectionManager().removeConnectionListener(this);
        ManagerFactory.getConnectionManager().removeLoginSuccessListener(loginSuccessListener);
        getContentResolver().unregisterContentObserver(unreadObserver);
        AccountManager.getInstance().removeUserListener(userListener);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This result comes from a location permission request with code 1003. The first grant
        // result must be present and granted before onboarding opens, and an empty result counts
        // as a denial.
        if (requestCode == 1003) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openActivity(OnboardingActivity.class);
            } else {
                DialogHelper.showPermissionDialog(this, "定位");
            }
        }
    }

    @Override
    protected final void confirmMessageDialog() {
        super.confirmMessageDialog();
        // Closing the message dialog always triggers a logout and fresh login.
        logoutAndLogin();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The group's current checked id is read rather than checkedId, so a mid-change call maps
        // to whatever ends up checked. Pages are mapped as device to 0, discover to 1 and me to 2.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.tab_item_device:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_item_discover:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_item_me:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public final void onRetry() {
    }

    // Back must be pressed twice within two seconds to leave the app.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press, or a press more than 2000 ms after the last, only arms the exit and
            // shows the hint. For example, presses at t=0 and t=1500 exit, while presses at t=0
            // and t=2500 re-arm instead.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();

            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void setOfflineVisible(boolean show) {
        // Connection callbacks can come off the main thread, so the banner change is posted to the
        // UI thread.
        runOnUiThread(new HomeVisibilityRunnable(this, show));
    }

    @Override
    public void connectionClosed() {
        setOfflineVisible(true);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        setOfflineVisible(true);
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionSuccessful() {
        setOfflineVisible(false);
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    public final class UnreadCountTask extends DataLoader {
        public UnreadCountTask() {
            super(HomeTabActivity.this);
        }

        @Override
        protected final Object loadData() {
            return DaoProvider.getAlarmInfoDao().countUnread();
        }

        @Override
        protected final void onDataLoaded(Object result) {
            // countUnread runs on the loader thread, and the result is unboxed here on delivery to
            // toggle the badge.
            final int count = (Integer) result;
            super.onDataLoaded(count);
            if (count > 0) {
                unreadBadge.setVisibility(View.VISIBLE);
            } else {
                unreadBadge.setVisibility(View.GONE);
            }
        }
    }

    public final class ApkVersionTask extends DataLoader {
        public ApkVersionTask() {
            super(HomeTabActivity.this);
        }

        @Override
        protected final Object loadData() {
            return checkAppVersion();
        }

        @Override
        protected final void onDataLoaded(Object result) {
            final ApkVersionInfo apkVersion = (ApkVersionInfo) result;
            super.onDataLoaded(apkVersion);
            // A null result means no update to offer: there is no newer build, the request failed,
            // or a deferred update is still within its delay.
            if (apkVersion != null) {
                DialogHelper.showUpdateDialog(HomeTabActivity.this, apkVersion);
            }
        }

        private ApkVersionInfo checkAppVersion() {
            ApkVersionInfo apkVersionCache = null;
            ApkVersionInfo apkVersion = null;
            try {
                String currentVerName = SystemHelper.getAppVersionName(HomeTabActivity.this.getApplicationContext(), HomeTabActivity.this.getPackageName());
                int currentVerCode = SystemHelper.getAppVersionCode(HomeTabActivity.this.getApplicationContext(), HomeTabActivity.this.getPackageName());
                apkVersionCache = AccountManager.getInstance().getApkVersionInfo();
                if (apkVersionCache == null) {
                    apkVersion = ServiceLocator.getApiBase().fetchNewestApp(currentVerName, currentVerCode, HomeTabActivity.this.getPackageName());
                } else {
                    // Version codes order the releases, so "1.10" counts as newer than "1.9".
                    if (apkVersionCache.version_code <= currentVerCode) {
                        // The cached version is already installed: drop it and ask the server again.
                        AccountManager.getInstance().clearApkVersionInfo();
                        // The stale update's download is removed before a fresh server query.
                        ApkVersionCache.getInstance().cancelDownload(apkVersionCache);
                        apkVersion = ServiceLocator.getApiBase().fetchNewestApp(currentVerName, currentVerCode, HomeTabActivity.this.getPackageName());
                    } else {
                        // A cached newer version is re-offered when install_control is 1, or once
                        // its postponement has expired. Otherwise nothing is shown this launch.
                        if (apkVersionCache.install_control == ApkVersionInfo.INSTALL_CONTROL_FORCE) {
                            apkVersion = apkVersionCache;
                        } else if (apkVersionCache.updateDelayExpire()) {
                            apkVersion = apkVersionCache;
                        }
                    }
                }
            } catch (LinkusException e) {
                logger.e(e);
            }
            return apkVersion;
        }
    }

    public final class DeviceSyncTask extends DataLoader {
        public DeviceSyncTask() {
            super(HomeTabActivity.this);
        }

        @Override
        protected final Object loadData() {
            return syncDevices();
        }

        private Void syncDevices() {
            try {
                ArrayList<DeviceType> deviceTypes = ServiceLocator.getDeviceApi().getDeviceTypes();
                // A null fetch leaves the stored device types untouched.
                if (deviceTypes != null) {
                    // Roster display names come from device types. On the first save, every stored
                    // roster row is rewritten so its name uses the new types. Later saves skip
                    // this pass.
                    if (AccountManager.getInstance().getDeviceTypes() == null) {
                        AccountManager.getInstance().saveDeviceTypes(deviceTypes);
                        ArrayList<RosterItemDB> dbRosters = DaoProvider.getRosterDao().getAllRosterItems();
                        for (RosterItemDB rosterItemDB : dbRosters) {
                            rosterItemDB.setDisplayName();
                            DaoProvider.getRosterDao().updateDisplayName(rosterItemDB);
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

    public final class UserInfoTask extends DataLoader {
        LinkusException lastError;

        public UserInfoTask() {
            super(HomeTabActivity.this);
        }

        @Override
        protected final Object loadData() {
            return fetchUserInfo();
        }

        private UserInfo fetchUserInfo() {
            UserInfo userInfo = null;
            try {
                userInfo = ManagerFactory.getRosterManager().getUserInfo();
                User localUser = LinkusApplication.getCurrentUser();
                // If the fetch throws, no local user fields change. The copied login user carries
                // only the name, JID, uid, avatar and mobile.
                localUser.setUserInfo(userInfo);
                AccountManager.getInstance().saveUser(localUser);
                User loginUser = new User(localUser.username, localUser.JID, localUser.uid);
                loginUser.avatarUrl = userInfo.avatarUrl;
                loginUser.mobile = userInfo.mobile;
                AccountManager.getInstance().saveLoginedUser(loginUser);
            } catch (LinkusException e) {
                logger.e(e);
                lastError = e;
            }
            return userInfo;
        }
    }

    public final class BrandInfoTask extends DataLoader {

        public BrandInfoTask() {
            super(HomeTabActivity.this);
        }

        @Override
        protected final void onPreLoad() {

        }

        @Override
        protected final Object loadData() {
            return ServiceLocator.getMaintenanceApi().getDealers();
        }

        @Override
        protected final void onDataLoaded(Object result) {
            final ArrayList<JingXiaoShangInfo> brandInfoList = (ArrayList<JingXiaoShangInfo>) result;
            super.onDataLoaded(brandInfoList);
            JingXiaoShangInfo brandInfo = null;
            String brand = null;
            // Only the first dealer is used. Its brand is persisted only when non-empty, but it is
            // still applied below even if empty-but-non-null.
            if (brandInfoList != null && brandInfoList.size() > 0) {
                brandInfo = brandInfoList.get(0);
                if (!TextUtils.isEmpty(brandInfo.brandName)) {
                    PrefsStore.saveObject(HomeTabActivity.this.getApplicationContext(), brandInfo);
                }
            } else {
                // Fall back to the brand stored from an earlier run.
                brandInfo = PrefsStore.loadObject(HomeTabActivity.this.getApplicationContext(), JingXiaoShangInfo.class);
            }
            if (brandInfo != null && brandInfo.brandName != null) {
                brand = brandInfo.brandName;
            } else {
                // The title falls back to the login title when no brand name is known from the
                // server or from storage.
                brand = HomeTabActivity.this.getString(R.string.login_title);
            }
            deviceFragment.setTitle(brand);
            mainFragment.setTitle(brand);
        }
    }

    public class HomeAdapter extends FragmentPagerAdapter {

        public HomeAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public final class UnreadObserver extends ContentObserver {
        public UnreadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            // This runs on the handler's thread, which is the main thread here, and queries the
            // database there.
            int count = DaoProvider.getAlarmInfoDao().countUnread();
            if (count > 0) {
                unreadBadge.setVisibility(View.VISIBLE);
            } else {
                unreadBadge.setVisibility(View.GONE);
            }
            // The count is also pushed to the settings tab's item.
            settingFragment.updateItem(count);
        }
    }
}
