/*
 * Drives a three-group expandable list for choosing fault types and devices. Group 0 holds four
 * fault checkboxes, group 1 holds one row per device, and group 2 is a header with an apply button
 * and no children. Every child row is inflated once in the constructor and kept in faultViews and
 * deviceViews, so getChildView returns those same views and only attaches fresh check listeners.
 * Choices are held in selectedFaults, which FaultCheckListener updates, and in checkedStates.
 * HeatPolicyTask separately sends a weekday heating policy to one device.
 */
package net.alnetro.juketek.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.cwmprpc.CwmprpcIQ;
import net.alnetro.linkus.sdk.cwmprpc.SetParameterValues;
import net.alnetro.linkus.sdk.cwmprpc.SetParameterValuesResponse;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.manager.PresenceManager;

import org.jivesoftware.smack.packet.IQ;

public final class RosterExpandableAdapter implements ExpandableListAdapter{
	
	private ArrayList<RosterItemDB> devices;
	/**
	 * Three placeholder objects: only their count matters, since group views are picked by
	 * position.
	 */
	private List<Object> groups = new ArrayList<Object>(3);
	private final BaseActivity activity;
	private final LayoutInflater inflater;
	private List<View> faultViews = new ArrayList<View>();
	private List<View> deviceViews = new ArrayList<View>();
	
	/**
	 * Keyed by device index as a string, and the constructor puts true for each device that is
	 * online.
	 */
	Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
	
	/**
	 * The checked fault numbers, from 1 to 4.
	 */
	List<Integer> selectedFaults = new ArrayList<Integer>();

	/**
	 * No observer is stored, so the list is never told of data changes, and the rows stay as the
	 * constructor built them.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group 2, the apply-button group, and any other position have no children.
		int count = 0;
		if(groupPosition == 0){
			count = faultViews.size();
		} else if(groupPosition == 1){
			count = deviceViews.size();
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only device rows map to an item, and fault rows return null.
		return groupPosition == 1?devices.get(childPosition):null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View view, ViewGroup parent) {
		// Headers are inflated anew on every call. The third group's header gets a new
		// ApplySettingsClickListener bound to this adapter.
		if(groupPosition == 0){
			view = inflater.inflate(R.layout.juke_setdate_header, null);
			TextView nameText = (TextView)view.findViewById(R.id.header);
			nameText.setText("请选择故障类型");
		} else if(groupPosition == 1){
			view = inflater.inflate(R.layout.juke_setdate_header, null);
			TextView nameText = (TextView)view.findViewById(R.id.header);
			nameText.setText("请选择设备");
		} else {
			view = inflater.inflate(R.layout.dataset_savebutton, null);
			Button applyBtn = (Button)view.findViewById(R.id.save_btn);
			applyBtn.setOnClickListener(new ApplySettingsClickListener(this));
		}
		view.setClickable(false);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View view, ViewGroup parent) {
		if(groupPosition == 0){
			// The stored row is returned as is, and a new listener replaces the previous one each
			// time the row is shown.
			view = faultViews.get(childPosition);
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.show_pass);
			checkBox.setOnCheckedChangeListener(new FaultCheckListener(this, childPosition));
		} else if(groupPosition == 1){
			view = deviceViews.get(childPosition);
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.show_pass);
			checkBox.setOnCheckedChangeListener(new DeviceSelectCheckListener(this, childPosition));
		} else {
			view = null;
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even with an empty device list, since the fault rows are always there.
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {	
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}
	
	public RosterExpandableAdapter(BaseActivity activity,ArrayList<RosterItemDB> devices){
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		this.devices = devices;
		groups.add(new Object());
		groups.add(new Object());
		groups.add(new Object());
		
		View noHeatView = inflater.inflate(R.layout.juke_setdate_list_item, null);
		bindFaultItem(noHeatView, "地暖烧不热", 1);
		View thermostatView = inflater.inflate(R.layout.juke_setdate_list_item, null);
		bindFaultItem(thermostatView, "温控器问题", 2);
		View leakView = inflater.inflate(R.layout.juke_setdate_list_item, null);	
		bindFaultItem(leakView, "设备漏水", 3);
		View boilerView = inflater.inflate(R.layout.juke_setdate_list_item, null);
		bindFaultItem(boilerView, "锅炉故障", 4);
		faultViews.add(noHeatView);
		faultViews.add(thermostatView);
		faultViews.add(leakView);
		faultViews.add(boilerView);
		
		// Online devices start checked and are recorded in checkedStates. Offline ones hide the
		// checkbox and show an offline label. For example, with devices [online, offline],
		// checkedStates holds only "0" -> true.
		for(int i=0;i<this.devices.size();i++){
			View view = inflater.inflate(R.layout.juke_setdate_list_item, null);
			Boolean status = PresenceManager.isAvailable(this.devices.get(i));
			String nickname = this.devices.get(i).displayName;
			
			TextView onlinest = (TextView) view.findViewById(R.id.onlinest);
			CheckBox cb = (CheckBox) view.findViewById(R.id.show_pass);
			if(status){
				cb.setChecked(true);
				checkedStates.put(String.valueOf(i), true);
			} else {
				onlinest.setVisibility(View.VISIBLE);
				cb.setVisibility(View.GONE);
				onlinest.setText("离线");
			}
			TextView dateText = (TextView)view.findViewById(R.id.date);
			dateText.setText(nickname);
			deviceViews.add(view);
		}
	}
	
	/**
	 * Any position from 1 to 5 starts checked and is added to selectedFaults. The constructor
	 * passes 1 to 4, so every fault begins selected and selectedFaults starts as [1, 2, 3, 4].
	 */
	private void bindFaultItem(View view,String text,int position){
		TextView dateText = (TextView)view.findViewById(R.id.date);
		CheckBox cb = (CheckBox)view.findViewById(R.id.show_pass);
		if(position > 0 && position <= 5){
			cb.setChecked(true);
			selectedFaults.add(position);
		}
		dateText.setText(text);
	}
	
	/**
	 * Loader that shows a loading message, sends the policy to one device, then hides the message.
	 */
	public final class HeatPolicyTask extends DataLoader{
	    private int deviceIndex;
	    private String policy;
	    private AbstractActivity activity;

	    /**
	     * deviceIndex points into the adapter's devices list, and weekDays is the policy value,
	     * sent unchanged.
	     */
	    public HeatPolicyTask(int deviceIndex, String weekDays){
	    	super(RosterExpandableAdapter.this.activity);
	    	this.activity = RosterExpandableAdapter.this.activity;
	    	this.deviceIndex = deviceIndex;
	        policy = weekDays;
	    }

	    @Override
	    protected final void onPreLoad(){
	        activity.showLoadingMessage(R.string.loading);
	    }

	    @Override
	    protected final Object loadData(){
	        return sendPolicy();
	    }
	    
	    @Override
	    protected final void onDataLoaded(Object result){
	        super.onDataLoaded((Void) result);
	        activity.hideLoading();
	    }

	    private Void sendPolicy(){
	        try{
	            // An index outside devices throws here, and the LinkusException catch below does
	            // not cover that.
	            RosterItemDB deviceItem = devices.get(deviceIndex);
	            if(null != deviceItem){
	                CwmprpcIQ iq = new CwmprpcIQ();
	                iq.setTo(deviceItem.LID);
	                iq.setFrom(LinkusApplication.getCurrentUser().userBareAddress);
	                iq.setType(IQ.Type.SET);
	                SetParameterValues params = new SetParameterValues();
	                params.putParamter("Device.FloorHeat.WeekDays", policy);
	                iq.setParameterValues = params;
	                // Sends a SET request from the current user to the device's LID and waits for
	                // the reply.
	                CwmprpcIQ result = ManagerFactory.getDeviceManager().sendCwmprpcIQForResponse(iq, null);
	                SetParameterValuesResponse response = null;
	                if(null != result)
	                    response = result.readSetParameterValuesResponse();
	                // The local jukeHeatPolicy changes only when the device answers with status 0.
	                // No reply, any other status, or a LinkusException leaves it as it was.
	                if(null != response && response.status == 0)
	                    deviceItem.jukeHeatPolicy = policy;
	            }
	        }catch(LinkusException e) { }
	        return null;
	    }
	}
}
