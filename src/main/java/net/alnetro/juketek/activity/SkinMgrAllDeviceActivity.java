/*
 * Lists the device types this app supports so the user can open each one's skins. onCreate starts
 * a LoadDeviceTypesTask that fetches the types through DeviceApi and drops unsupported ones. On
 * success it shows them with a DeviceSkinAdapter, which also receives the set of types flagged as
 * having skin updates. On failure it shows the error and a loading-error text, and onRetry reloads
 * through the same task.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.DeviceSkinAdapter;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.cloud.api.DeviceApi;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.ResourceIds;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;

/**
 * 换肤 — 皮肤设备列表页面。
 * 
 *
 */
public class SkinMgrAllDeviceActivity extends BaseActivity {
	private static LinkusLogger logger = LinkusLogger.getLogger(SkinMgrAllDeviceActivity.class.getSimpleName());
	
	private ListView deviceListView;
	
	private LoadDeviceTypesTask loadTask;
	
	/**
	 * From the device_types_have_skin_update extra, or an empty set when the extra is absent, so
	 * the adapter never receives null.
	 */
	private HashSet<String> deviceTypesWithUpdate;
	
	DeviceSkinAdapter deviceAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_skin_mgr_all_device);
		
		// The cast is unchecked: the sender must put a HashSet, or this line throws
		// ClassCastException.
		deviceTypesWithUpdate = (HashSet<String>)getIntent().getSerializableExtra("device_types_have_skin_update");
		if (deviceTypesWithUpdate == null) {
			deviceTypesWithUpdate = new HashSet<String>();
		}
		
		// Set up title bar.
		initTitleBar();
		setTitleResource(R.string.skin_mgr);
		hideFunButton();
		
		deviceListView = (ListView) findViewById(R.id.listview);
		deviceListView.setOnItemClickListener(new SkinDeviceItemClickListener(this));
		
		// Load all device types.
		loadTask = new LoadDeviceTypesTask();
		loadTask.startLoading();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public final void onRetry() {
		if (loadTask != null) {
			loadTask.reloadData();
		}
	}
	
	/**
	 * Start skin manager activity for given device type.
	 * 
	 * @param deviceType The device to browse skins.
	 */
	protected final void openDeviceSkins(DeviceType deviceType, boolean checkUpdate) {
		Intent intent = new Intent(this, SkinMgrListActivity.class);
		intent.putExtra("device_type", deviceType);
		// checkUpdate reaches the skin list under the update extra.
		intent.putExtra("update", checkUpdate);
	    startActivityWithAnim(intent);
    }
	
	
	/**
	 * Load all device types.
	 *
	 */
	public final class LoadDeviceTypesTask extends DataLoader {
		/**
		 * Set by fetchDeviceTypes when the API throws and cleared in onPreLoad; onDataLoaded
		 * chooses between list and error by this field, not by the result.
		 */
		private LinkusException lastError;
		
		public LoadDeviceTypesTask() {
			super(SkinMgrAllDeviceActivity.this, 0);
		}
		
		@Override
		protected final void onPreLoad() {
			lastError = null;
			showLoading();
		}
		
		@Override
		protected final Object loadData() {
			return fetchDeviceTypes();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected final void onDataLoaded(Object result) {
			ArrayList<DeviceType> deviceTypes = (ArrayList<DeviceType>)result;
			super.onDataLoaded(deviceTypes);
			
			if (lastError == null) {
				if (deviceListView != null) {
					deviceAdapter = new DeviceSkinAdapter(getApplicationContext(), deviceTypes, deviceTypesWithUpdate);
					deviceListView.setAdapter(deviceAdapter);
					hideLoading();
				}
			} else {
				showError(lastError);
				showLoadingTextOnly(ResourceIds.string.loading_error);
			}
		}
		
		
		private ArrayList<DeviceType> fetchDeviceTypes() {
			ArrayList<DeviceType> deviceTypes = null;
			try {
				DeviceApi api = ServiceLocator.getDeviceApi();
				deviceTypes = api.getDeviceTypes();
				// Types are saved through AccountManager only when the list is non-empty and the
				// build is not debug, so an empty response never reaches the save call.
				if(deviceTypes != null && !deviceTypes.isEmpty() && !LinkusApplication.isDebug){
					AccountManager.getInstance().saveDeviceTypes(deviceTypes);	
				}
				
				// Runs after the save call; removing through the iterator rather than the list
				// avoids ConcurrentModificationException.
				Iterator<DeviceType> iterator = deviceTypes.iterator();
				while (iterator.hasNext()) {
					DeviceType type = iterator.next();
					if (!RosterItemDB.isAppSupportDevice(type.device_type)) {
						iterator.remove();
					}
				}
			} catch (LinkusException e) {
				logger.w(e);
				// deviceTypes is still returned, so onDataLoaded relies on lastError to reject it.
				lastError = e;
			}
			
			return deviceTypes;
		}
	}
}
