/*
 * Lists the current user's roster devices from the local DAO in a ListView and keeps that list
 * current. onCreateView builds the adapter, sets the title from a cached dealer brand name,
 * registers a ContentObserver on the roster URI and a CWMP RPC listener, then loads the list.
 * onDestroyView removes both registrations. When the whole collection changes, or a changed row
 * can no longer be read, the observer reloads every item. Otherwise it upserts just the changed
 * row into the adapter.
 */
package net.alnetro.juketek.fragment;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.adapter.JukeDeviceListAdapter;
import net.alnetro.juketek.bean.JingXiaoShangInfo;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.view.popup.ListPopup;
import net.alnetro.linkus.helper.PrefsStore;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.listener.SuccessListener;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

//页面设备列表页
public class DeviceFragment extends BaseFragment {

    /**
     * refreshDevices clears the list this field holds before pointing the field at the new list
     * returned by the DAO.
     */
    ArrayList<RosterItemDB> devices = new ArrayList<RosterItemDB>();
    private TextView titleView;
    private TextView subtitleView;
    ImageView addDeviceButton;
    ListPopup popup;
    private DeviceObserver observer;
    JukeDeviceListAdapter deviceAdapter;
    private ListView listView;

    /**
     * Created when the fragment is constructed, added in onCreateView and removed in
     * onDestroyView, so it is registered only while the view exists.
     */
    private SuccessListener<CwmprpcIQ> cwmprpcListener = new DeviceConfigListener(DeviceFragment.this);

    // Shows the add-device popup anchored at the add button.
    static void showAddPopup(DeviceFragment fragment) {
        if (fragment.popup == null) {
            fragment.popup = new ListPopup((BaseActivity) fragment.getActivity());
        }
        fragment.popup.show(fragment.addDeviceButton, 10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View item = inflater.inflate(R.layout.device, container, false);
        listView = (ListView) item.findViewById(R.id.juke_device_list);
        deviceAdapter = new JukeDeviceListAdapter(getContext(), listView);
        listView.setAdapter(deviceAdapter);
        titleView = (TextView) item.findViewById(R.id.title);

        // Reads the brand name that MainFragment's BrandLoadTask saves through PrefsStore. If
        // nothing is cached, or the cached name is empty, the login title is used instead.
        JingXiaoShangInfo jxsInfo = PrefsStore.loadObject(getContext(), JingXiaoShangInfo.class);
        if (jxsInfo != null && !TextUtils.isEmpty(jxsInfo.brandName)) {
            titleView.setText(jxsInfo.brandName);
        } else {
            titleView.setText(R.string.login_title);
        }

        subtitleView = (TextView) item.findViewById(R.id.juke_title);
        // The subtitle is the current user's display name followed by the device_title string.
        // getCurrentUser() is dereferenced, so a user must be signed in.
        RosterItemDB ri = LinkusApplication.getCurrentUser().toRosterItemDB();
        subtitleView.setText(ri.displayName + getString(R.string.device_title));

        devices.clear();
        devices = DaoProvider.getRosterDao().getAllRosterItems();
        if (devices.size() >= 0) {
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        deviceAdapter.setItems(devices);
        deviceAdapter.refreshStatuses();

        // notifyForDescendants is true, so changes to single item URIs under rosterItemsUri arrive
        // too. The Handler is built on the thread running onCreateView, which is the UI thread, so
        // onChange runs there and may touch views.
        observer = new DeviceObserver(new Handler());
        getActivity().getContentResolver().registerContentObserver(JuketekUris.rosterItemsUri, true, observer);

        ManagerFactory.getDeviceManager().addCwmprpcIQListener(cwmprpcListener);

        // Loads the list again right after the load above, this time also calling
        // notifyDataSetChanged.
        refreshDevices();

        addDeviceButton = (ImageView) item.findViewById(R.id.home_add_device);
        addDeviceButton.setOnClickListener(new AddDeviceClickListener(DeviceFragment.this));

        return item;
    }

    @Override
    public void onDestroyView() {
        // Mirrors both registrations made in onCreateView. A recreated view registers a new
        // observer and listener, so without this the old ones would stay active.
        getActivity().getContentResolver().unregisterContentObserver(observer);
        ManagerFactory.getDeviceManager().removeCwmprpcIQListener(cwmprpcListener);
        super.onDestroyView();
    }

    public final void setTitle(String title) {
        if (title != null && titleView != null) {
            titleView.setText(title);
        }
    }

    public final void setSubtitle(String subtitle) {
        if (subtitle != null && subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // observer is null only if onCreateView never ran.
        if (observer != null) {
            getActivity().getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * With no devices the subtitle is hidden; the adapter always gets the new list, so it and the
     * fragment hold the same one.
     */
    private void refreshDevices() {
        devices.clear();
        devices = DaoProvider.getRosterDao().getAllRosterItems();
        // Example: a DAO returning 0 items hides the subtitle, and one returning 3 items shows it.
        if(devices.size()<=0){
            subtitleView.setVisibility(View.GONE);
        }else{
            subtitleView.setVisibility(View.VISIBLE);
        }
        deviceAdapter.setItems(devices);
        deviceAdapter.refreshStatuses();
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Both onChange overloads are gated by API level so each change is handled once. Below Jelly
     * Bean only the URI-less callback acts, and it always reloads everything. From Jelly Bean on,
     * only the URI callback acts.
     */
    public final class DeviceObserver extends ContentObserver {

        public DeviceObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            if (deviceAdapter != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                refreshDevices();
            }
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            if (deviceAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The collection URI means an unknown set of rows changed, so the full list is
                // reloaded.
                if (uri.equals(JuketekUris.rosterItemsUri)) {
                    refreshDevices();
                } else {
                    RosterItemDB dbItem = DaoProvider.getRosterDao().getRosterItem(uri);
                    // A row URI whose row can't be read, for example after a delete, can't be
                    // upserted, so a full reload drops it instead.
                    if (dbItem == null) {
                        refreshDevices();
                    } else {
                        // The row exists, so only it is inserted or replaced and its status
                        // queried, without reloading the list.
                        deviceAdapter.upsertItem(dbItem);
                        deviceAdapter.queryStatus(dbItem);
                    }
                }
            }
        }

    }

}
