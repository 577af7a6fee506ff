/*
 * Backs an expandable list with two groups. Group 0 lists the devices as children, each with a
 * checkbox when the device is available. Group 1 has no children, and its header holds the
 * comfort, outside and switch-off buttons. Checked rows record their child positions in
 * selectedPositions, which ControlModeClickListener and sendToSelected read to address devices by
 * LID. The constructor starts a DeviceLoadTask per device, which stores each air-conditioner
 * device's mode in its jukeMode for later mode commands.
 */
package net.alnetro.juketek.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.cwmprpc.GetParameterValues;
import net.alnetro.linkus.sdk.cwmprpc.GetParameterValuesResponse;
import net.alnetro.linkus.sdk.cwmprpc.SetParameterValues;
import net.alnetro.linkus.sdk.manager.DeviceManager;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.manager.PresenceManager;

import org.jivesoftware.smack.packet.IQ;

public final class DeviceControlAdapter extends BaseExpandableListAdapter {

	/**
	 * Device list passed in by the caller. Selected positions are indices into it, so reordering
	 * it would point selections at other devices.
	 */
	ArrayList<RosterItemDB> devices;
	/**
	 * Child positions of checked rows in group 0, kept as Integer objects.
	 */
	List<Integer> selectedPositions=new ArrayList<Integer>();
	/**
	 * Its size of two is what getGroupCount reports.
	 */
	private List<Object> groups=new ArrayList<Object>(2);//仅仅作为占位，并无作用
	private final LayoutInflater inflater;
	BaseActivity activity;
	//集中控制
	private View.OnClickListener modeClickListener = new ControlModeClickListener(this);

	/**
	 * The device list must not be null here, because it is iterated at once to start one loader
	 * per device.
	 */
	public DeviceControlAdapter(BaseActivity activity, ArrayList<RosterItemDB> devices) {
		this.activity=activity;
		this.inflater=activity.getLayoutInflater();
		this.devices=devices;
		groups.add(new Object());
		groups.add(new Object());
		for(RosterItemDB device:devices){
			new DeviceLoadTask(device).startLoading();
		}
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only group 0 has children. A child position maps directly to an index in devices.
		if(groupPosition==0){
			return devices.get(childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are always 0, which matches hasStableIds returning false.
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view=null;
		// Group 1 reports no children, so in practice only group 0 rows are requested. Any other
		// group yields a null view.
		if(groupPosition==0){
			view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.juke_setdate_list_item, null);
			}
			RosterItemDB item=devices.get(childPosition);
			TextView tvOnlineSt = (TextView) view.findViewById(R.id.onlinest);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.show_pass);
			// Only devices that PresenceManager reports as available get a checkbox. The others
			// show an offline label instead and cannot be checked from their row.
			if(PresenceManager.isAvailable(item)){
				tvOnlineSt.setVisibility(View.GONE);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setOnCheckedChangeListener(null);
				if(selectedPositions.contains(childPosition)){
					checkBox.setChecked(true);
				}else{
					checkBox.setChecked(false);
				}
				// A new listener is set on each bind; the old one is taken off before setChecked,
				// so rebinding a row does not fire it for the previous position.
				checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							selectedPositions.add(childPosition);
						}else{
							// Boxing makes remove(Object) delete the value rather than the index.
							// With a selection of [3, 0], unchecking row 0 removes the 0 and
							// leaves [3]; remove(int 0) would have dropped the 3.
							Integer integer=childPosition;
							selectedPositions.remove(integer);
						}
					}
				});
			}
			else{
				tvOnlineSt.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.GONE);
				tvOnlineSt.setText("离线");
			}
			TextView tvName = (TextView) view.findViewById(R.id.date);
			tvName.setText(item.displayName);
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Matches getChild: group 0 holds one child per device, and group 1 holds none.
		if(groupPosition==0){
			return devices.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view=null;
		if(groupPosition==0){
			// Both headers are inflated fresh on every call, ignoring convertView. The control
			// row's buttons therefore get the shared listener attached again each time.
			view=inflater.inflate(R.layout.juke_setdate_header, null);
			TextView headerName = (TextView) view.findViewById(R.id.header);
			headerName.setText("请选择设备");
		}else{
			view = inflater.inflate(R.layout.centralized_control_control_item, null);
			view.findViewById(R.id.mode_comfort).setOnClickListener(modeClickListener);
			view.findViewById(R.id.mode_outside).setOnClickListener(modeClickListener);
			view.findViewById(R.id.switch_off).setOnClickListener(modeClickListener);
		}
		
		view.setClickable(false);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable as list items. Selection happens only through the checkboxes.
		return false;
	}

	// Sends the parameter to every selected device, then confirms with a toast
	void sendToSelected(String name, String value) {
		// Each stored position picks a device, and the parameter is addressed to that device's
		// LID.
		for (Integer position : selectedPositions) {
			sendParameter(devices.get(position).LID, name, value);
		}
		activity.showToastMessage("\u6307\u4ee4\u5df2\u4e0b\u53d1");
	}

	/**
	 * Builds a SET RPC from the current user's JID to the given LID, carrying a single name-value
	 * pair, and passes it to the device manager.
	 */
	static void sendParameter(String lid, String name, String value) {
		CwmprpcIQ cwmp = DeviceManager.createCwmprpcIQ(LinkusApplication.getCurrentUser().JID, lid, IQ.Type.SET);
		SetParameterValues setParameterValues = new SetParameterValues();
		setParameterValues.putParamter(name, value);
		cwmp.setParameterValues = setParameterValues;
		try {
			ManagerFactory.getDeviceManager().sendCwmprpcIQ(cwmp, null);
		} catch (LinkusException e) {
		}
	}
	
	/**
	 * notifyDataSetChanged makes getChildView rebind the rows, so every visible checkbox is
	 * unchecked.
	 */
	public void clearSelection(){
		selectedPositions.clear();
		notifyDataSetChanged();
	}
	/**
	 * Replaces the selection with every index whose device reports isOnline. For example, devices
	 * [online, offline, online] give [0, 2].
	 */
	public void selectOnlineDevices(){
		if(devices==null){
			return;
		}
		selectedPositions.clear();
		for(int i=0;i<devices.size();i++){
			RosterItemDB item=devices.get(i);
			if(item.isOnline()){
				selectedPositions.add(i);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Loads one device's mode through DataLoader. It is created and started once per device by the
	 * adapter's constructor.
	 */
	public final class DeviceLoadTask extends DataLoader{

		private RosterItemDB device;

		public DeviceLoadTask(RosterItemDB device) {
			super(DeviceControlAdapter.this.activity);
			this.device=device;
		}
		@Override
		protected final Object loadData() {
			return loadDeviceParameters();
		}
		@Override
		protected final void onDataLoaded(Object result) {
			super.onDataLoaded(result);
		}

		/**
		 * Sends a GET RPC from the current user's bare address to the device. Only air-conditioner
		 * devices ask for D.Sjk.Mode. The returned value is written into that same RosterItemDB,
		 * which is the object held in devices. Returns null for a null device or when a
		 * LinkusException is thrown.
		 */
		private RosterItemDB loadDeviceParameters() {
			try {
				if(device==null){
					return null;
				}
				CwmprpcIQ iq = new CwmprpcIQ();
				iq.setTo(device.LID);
				iq.setFrom(LinkusApplication.getCurrentUser().userBareAddress);
				iq.setType(IQ.Type.GET);
				GetParameterValues parameterValues = new GetParameterValues();
				if (device.isSupportAirConditioner()) {
					parameterValues.addParamter("D.Sjk.Mode");
				}
				iq.getParameterValues = parameterValues;
				CwmprpcIQ ret = ManagerFactory.getDeviceManager().sendCwmprpcIQForResponse(iq, null);
				GetParameterValuesResponse response = ret.readGetParameterValuesResponse();
				if (device.isSupportAirConditioner()) {
					device.jukeMode = response.getParameter("D.Sjk.Mode");
				}
				return device;
			} catch (LinkusException e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
