package net.alnetro.juketek.activity;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.JukeDeviceListAdapter;
import net.alnetro.juketek.bean.JingXiaoShangInfo;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.view.popup.ListPopup;
import net.alnetro.linkus.helper.PrefsStore;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

public class JukeDevActivity extends BaseActivity {
    private boolean firstLoad = false;
    private SuccessListener<CwmprpcIQ> cwmprpcListener = new ConfigChangedListener(this);
    private DeviceObserver deviceObserver;
    private SuccessListener<User> userListener = new JukeDevSuccessListener(this);
    private ListView deviceList;
    private TextView titleText;
    TextView subtitleView;
    ArrayList<RosterItemDB> devices = new ArrayList<RosterItemDB>();
    JukeDeviceListAdapter deviceAdapter;
    ImageView addButton;
    ListPopup addPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // firstLoad is true only for a fresh start, not a restore, so the brand fetch in onResume
        // runs at most once per fresh creation.
        if (savedInstanceState == null) {
            firstLoad = true;
        }

        setContentView(R.layout.device);
        super.setNavigateVisible(false);

        deviceList = (ListView) findViewById(R.id.juke_device_list);
        deviceAdapter = new JukeDeviceListAdapter(this, deviceList);
        deviceList.setAdapter(deviceAdapter);

        titleText = (TextView) findViewById(R.id.title);
        JingXiaoShangInfo brandInfo = PrefsStore.loadObject(getApplicationContext(), JingXiaoShangInfo.class);
        if (brandInfo != null && !TextUtils.isEmpty(brandInfo.brandName)) {
            titleText.setText(brandInfo.brandName);
        } else {
            titleText.setText(R.string.login_title);
        }
        subtitleView = (TextView) findViewById(R.id.juke_title);
        RosterItemDB rosterItem = LinkusApplication.getCurrentUser().toRosterItemDB();
        // The subtitle combines the current user's roster display name with the device title
        // suffix.
        subtitleView.setText(rosterItem.displayName + getString(R.string.device_title));
        devices.clear();
        devices = DaoProvider.getRosterDao().getAllRosterItems();
        // A list size is never negative, so the subtitle is always shown here. reloadDevices below
        // may hide it again.
        if (devices.size() >= 0) {
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        deviceAdapter.setItems(devices);
        deviceAdapter.refreshStatuses();

        deviceObserver = new DeviceObserver(new Handler());
        getContentResolver().registerContentObserver(JuketekUris.rosterItemsUri, true, deviceObserver);
        ManagerFactory.getDeviceManager().addCwmprpcIQListener(cwmprpcListener);
        AccountManager.getInstance().addUserListener(userListener);
        // The list is reloaded right after the same query above. An empty result hides the
        // subtitle.
        reloadDevices();
        addButton = (ImageView) findViewById(R.id.home_add_device);
        addButton.setOnClickListener(new JukeDevRefreshClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ManagerFactory.getConnectionManager().isLogin()) {
            loadBrandOnce();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceObserver != null) {
            getContentResolver().unregisterContentObserver(deviceObserver);
        }
        ManagerFactory.getDeviceManager().removeCwmprpcIQListener(cwmprpcListener);
        AccountManager.getInstance().removeUserListener(userListener);
    }

    void reloadDevices() {
        // A new list replaces the old one and is handed to the adapter even when empty, so
        // removing the last device empties the list.
        devices.clear();
        devices = DaoProvider.getRosterDao().getAllRosterItems();
        if (devices.size() <= 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
        }
        deviceAdapter.setItems(devices);
        deviceAdapter.refreshStatuses();
        deviceAdapter.notifyDataSetChanged();
    }

    // Creates the add-device popup on first use and shows it at the add button.
    void showAddPopup() {
        if (addPopup == null) {
            addPopup = new ListPopup(this);
        }
        addPopup.show(addButton, 10);
    }

    @Override
    public final void onRetry() {


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, including Back, is consumed here and never passed on.
        return false;
    }

    protected final void loadBrandOnce() {
        if (firstLoad) {
            new BrandLoadTask(this).startLoading();
        }
        // The flag is cleared regardless, so later resumes never fetch again.
        firstLoad = false;
    }

    public final class BrandLoadTask extends DataLoader {
        public BrandLoadTask(AbstractActivity activity) {
            super(activity);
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
            // Unlike the home screen, there is no fallback here. An empty or failed result leaves
            // the title loaded in onCreate.
            if (brandInfoList != null && brandInfoList.size() > 0) {
                brandInfo = brandInfoList.get(0);
                if (!TextUtils.isEmpty(brandInfo.brandName)) {
                    titleText.setText(brandInfo.brandName);
                    PrefsStore.saveObject(JukeDevActivity.this.getApplicationContext(), brandInfo);
                }
            }
        }

    }

    public final class DeviceObserver extends ContentObserver {
        public DeviceObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            // Before API 16 only this overload is called, so it is the whole-list reload path for
            // older systems.
            if (deviceAdapter != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                reloadDevices();
            }
        }

        // From API 16 the changed uri is delivered, so a single item can be refreshed.
        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            if (deviceAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // A change to the collection uri reloads everything. For an item uri, a row that
                // is no longer found is treated as a deletion and also reloads. Otherwise only
                // that row is upserted and its status re-queried.
                if (uri.equals(JuketekUris.rosterItemsUri)) {
                    reloadDevices();
                } else {
                    RosterItemDB rosterItemDB = DaoProvider.getRosterDao().getRosterItem(uri);
                    if (rosterItemDB == null) {
                        reloadDevices();
                    } else {
                        deviceAdapter.upsertItem(rosterItemDB);
                        deviceAdapter.queryStatus(rosterItemDB);
                    }
                }
            }
        }
    }
}
