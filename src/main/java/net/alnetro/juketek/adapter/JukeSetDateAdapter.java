/*
 * Builds a three-section expandable list for picking work days and target devices, then writes the
 * chosen days to each picked device as its floor-heat week-day policy. Section 0 holds seven day
 * rows, section 1 holds one row per device, and section 2 holds only a save button. All child rows
 * are inflated once in the constructor and reused, while checkbox listeners record the choices in
 * selectedDays and checkedState. QueryPolicyTask preloads the days of the selected device, and the
 * save button starts one SetPolicyTask per checked device.
 */
package net.alnetro.juketek.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import net.alnetro.linkus.sdk.cwmprpc.GetParameterValues;
import net.alnetro.linkus.sdk.cwmprpc.GetParameterValuesResponse;
import net.alnetro.linkus.sdk.cwmprpc.SetParameterValues;
import net.alnetro.linkus.sdk.cwmprpc.SetParameterValuesResponse;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.manager.PresenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class JukeSetDateAdapter extends BaseExpandableListAdapter {
    private final BaseActivity activity;
    /**
     * A device's position in this list is the index used as the checkedState key and by
     * SetPolicyTask.
     */
    private ArrayList<RosterItemDB> devices;
    private List<Object> groups;
    private final LayoutInflater inflater;
    private RosterItemDB selectedDevice;
    /**
     * Seven prebuilt rows with Monday first, so child position p stands for day number p + 1.
     */
    private List<View> weekdayViews;
    private List<View> deviceViews;

    /**
     * Maps a device index, as a string, to whether its box is checked; unchecked boxes stay in the
     * map as false.
     */
    Map<String, Boolean> checkedState = new HashMap();
    /**
     * Day numbers 1 to 7 in the order they were added. QueryPolicyTask and WeekdayCheckListener
     * fill it.
     */
    List<Integer> selectedDays = new ArrayList();

    /**
     * Only the device section has child objects; the day and save sections return null.
     */
    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        RosterItemDB device = null;
        if (groupPosition == 1)
            device = this.devices.get(childPosition);
        return device;
    }

    /**
     * Inflates every row up front, then starts loading the selected device's current days, which
     * shows a loading message until the result arrives.
     */
    public JukeSetDateAdapter(BaseActivity activity, ArrayList<RosterItemDB> devices,
                              RosterItemDB selectedDevice) {
        this.groups = new ArrayList(3);
        this.weekdayViews = new ArrayList();
        this.deviceViews = new ArrayList();

        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.devices = devices;
        this.selectedDevice = selectedDevice;

        // The three placeholder objects exist only to make the group count three.
        this.groups.add(new Object());
        this.groups.add(new Object());
        this.groups.add(new Object());

        View mondayView = inflater.inflate(R.layout.juke_setdate_list_item, null);
        setDayLabel(mondayView, "周一");

        View tuesdayView = inflater.inflate(R.layout.juke_setdate_list_item, null);
        setDayLabel(tuesdayView, "周二");

        View wednesdayView = inflater.inflate(R.layout.juke_setdate_list_item, null);
        setDayLabel(wednesdayView, "周三");

        View thursdayView = inflater.inflate(R.layout.juke_setdate_list_item, null);
        setDayLabel(thursdayView, "周四");

        View fridayView = inflater.inflate(R.layout.juke_setdate_list_item, null);
        setDayLabel(fridayView, "周五");

        View saturdayView = inflater.inflate(R.layout.juke_setdate_list_item, null);
        setDayLabel(saturdayView, "周六");

        View sundayView = inflater.inflate(R.layout.juke_setdate_list_item, null);
        setDayLabel(sundayView, "周日");

        this.weekdayViews.add(mondayView);
        this.weekdayViews.add(tuesdayView);
        this.weekdayViews.add(wednesdayView);
        this.weekdayViews.add(thursdayView);
        this.weekdayViews.add(fridayView);
        this.weekdayViews.add(saturdayView);
        this.weekdayViews.add(sundayView);


        // An offline device shows the offline label and its checkbox is hidden, so it cannot be
        // picked. An online device equal to selectedDevice starts checked and is put into
        // checkedState directly, because no listener is attached yet when setChecked runs here.
        for (int j = 0; j < this.devices.size(); j++) {
            View view = this.inflater.inflate(R.layout.juke_setdate_list_item, null);
            RosterItemDB device = this.devices.get(j);
            TextView onlineStatus = (TextView) view.findViewById(R.id.onlinest);
            CheckBox showPwd = (CheckBox) view.findViewById(R.id.show_pass);

            if (!PresenceManager.isAvailable(device)) {
                onlineStatus.setVisibility(View.VISIBLE);
                showPwd.setVisibility(View.GONE);
                onlineStatus.setText("离线");
            } else {
                if (device.equals(this.selectedDevice)) {
                    showPwd.setChecked(true);
                    this.checkedState.put(String.valueOf(j), true);
                }
            }

            TextView title = (TextView) view.findViewById(R.id.date);
            title.setText(device.displayName);

            this.deviceViews.add(view);
        }
        new QueryPolicyTask(selectedDevice).startLoading();
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return 0L;
    }

    /**
     * Returns the prebuilt row for the section and ignores convertView. A day box is checked when
     * its day number is in selectedDays, so days loaded by QueryPolicyTask appear after
     * notifyDataSetChanged. A new listener is attached on every call and replaces the previous one
     * on that same checkbox.
     */
    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                   View convertView, ViewGroup parent) {
        View childView = null;
        if (groupPosition == 0) {
            childView = this.weekdayViews.get(childPosition);
            CheckBox showPassword = (CheckBox) childView
                    .findViewById(R.id.show_pass);
            if (this.selectedDays.contains(Integer.valueOf(childPosition + 1)))
                showPassword.setChecked(true);
            showPassword.setOnCheckedChangeListener(new WeekdayCheckListener(this, childPosition));
        } else if (groupPosition == 1) {
            childView = this.deviceViews.get(childPosition);
            CheckBox showPassword = (CheckBox) childView
                    .findViewById(R.id.show_pass);
            showPassword.setOnCheckedChangeListener(new DeviceCheckListener(this, childPosition));
        }
        return childView;
    }

    /**
     * Section 2 reports no children and shows only its group view.
     */
    @Override
    public final int getChildrenCount(int groupPosition) {
        int size = 0;
        if (groupPosition == 0)
            size = this.weekdayViews.size();
        else if (groupPosition == 1)
            size = this.deviceViews.size();
        return size;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return 0L;
    }

    /**
     * Inflates a fresh header on every call: the day and device sections get a title, and any
     * other section gets the save button wired to SaveButtonClickListener.
     */
    @Override
    public final View getGroupView(int groupPosition, boolean isLastChild, View convertView,
                                   ViewGroup parent) {
        if (groupPosition == 0) {
            convertView = this.inflater.inflate(R.layout.juke_setdate_header, null);
            TextView headerText = (TextView) convertView.findViewById(R.id.header);
            headerText.setText("请选择工作日");
        } else {
            if (groupPosition == 1) {
                convertView = this.inflater.inflate(R.layout.juke_setdate_header, null);
                TextView headerText = (TextView) convertView.findViewById(R.id.header);
                headerText.setText("请选择设备");
            } else {
                convertView = this.inflater.inflate(R.layout.dataset_savebutton, null);
                Button saveBtn = (Button) convertView.findViewById(R.id.save_btn);
                saveBtn.setOnClickListener(new SaveButtonClickListener(this));
            }
        }
        convertView.setClickable(false);
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    /**
     * Rows cannot be selected; choices are made only through their checkboxes.
     */
    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Writes the day name into the row's date label.
     */
    private static void setDayLabel(View weekdayView, String dayLabel) {
        TextView dateTextView = (TextView) weekdayView.findViewById(R.id.date);
        weekdayView.findViewById(R.id.show_pass);
        dateTextView.setText(dayLabel);
    }

    /**
     * Reads one device's week-day policy, shows a loading message before and hides it after, then
     * refreshes the list so the loaded days appear checked.
     */
    public final class QueryPolicyTask extends DataLoader {
        private AbstractActivity hostActivity = JukeSetDateAdapter.this.activity;
        private RosterItemDB device;

        @Override
        protected final void onDataLoaded(Object o) {
            super.onDataLoaded(o);
            this.hostActivity.hideLoading();
            JukeSetDateAdapter.this.notifyDataSetChanged();
        }

        @Override
        protected final Object loadData() {
            return queryWeekdays();
        }

        public QueryPolicyTask(RosterItemDB device) {
            super(JukeSetDateAdapter.this.activity);
            this.device = device;
        }

        @Override
        protected final void onPreLoad() {
            this.hostActivity.showLoadingMessage(R.string.loading);
        }

        /**
         * Sends a GET request for the week-day parameter, which is named only when the device is
         * app-supported. The value is kept as the device's jukeHeatPolicy and read as JSON with a
         * weekday string; for example {"weekday":"135"} adds 1, 3 and 5 to selectedDays. Returns
         * the device, or null when there is no device, no response, no parameter list, or a
         * LinkusException. A JSONException only skips the day parsing.
         */
        private RosterItemDB queryWeekdays() {
            RosterItemDB result = null;
            try {
                if (this.device != null) {
                    CwmprpcIQ iq = new CwmprpcIQ();
                    iq.setTo(this.device.LID);
                    iq.setFrom(LinkusApplication.getCurrentUser().userBareAddress);
                    iq.setType(org.jivesoftware.smack.packet.IQ.Type.GET);
                    GetParameterValues values = new GetParameterValues();
                    if (this.device.isAppSupportDevice())
                        values.addParamter("Device.FloorHeat.WeekDays");
                    iq.getParameterValues = values;
                    CwmprpcIQ ret = ManagerFactory.getDeviceManager()
                            .sendCwmprpcIQForResponse(iq, null);
                    GetParameterValuesResponse response = null;
                    if (ret != null)
                        response = ret
                                .readGetParameterValuesResponse();
                    if ((response != null)
                            && (response.parameterList != null)
                            && (this.device != null)) {
                        if (this.device.isAppSupportDevice()) {
                            this.device.jukeHeatPolicy = response
                                    .getParameter("Device.FloorHeat.WeekDays");
                            if (!TextUtils
                                    .isEmpty(this.device.jukeHeatPolicy))
                                try {
                                    int i = 0;
                                    String weekdays = new JSONObject(
                                            this.device.jukeHeatPolicy)
                                            .getString("weekday").trim();
                                    // each character of the policy string is one weekday number
                                    while (i < weekdays.length()) {
                                        Integer day = Integer
                                                .valueOf(String.valueOf(weekdays
                                                        .charAt(i)));
                                        JukeSetDateAdapter.this.selectedDays
                                                .add(day);
                                        i++;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                        result = this.device;
                    }
                }
            } catch (LinkusException e) {
            }
            return result;
        }
    }

    /**
     * Writes one policy string to the device at a given index. On success it confirms with a toast
     * and closes the activity; on failure it shows the error.
     */
    public final class SetPolicyTask extends DataLoader {
        private AbstractActivity hostActivity = JukeSetDateAdapter.this.activity;
        private int deviceIndex;
        private String policy;

        /**
         * The loaded object is the error from applyWeekdays, and null means success.
         */
        @Override
        protected final void onDataLoaded(Object obj) {
            LinkusException error = (LinkusException) obj;
            super.onDataLoaded(error);
            this.hostActivity.hideLoading();
            if (error != null)
                this.hostActivity.showError(error);
            else {
                this.hostActivity.showToastMessage("设置成功!");
                this.hostActivity.finish();
            }
        }

        @Override
        protected final Object loadData() {
            return applyWeekdays();
        }

        public SetPolicyTask(int deviceIndex, String policy) {
            super(JukeSetDateAdapter.this.activity);
            this.deviceIndex = deviceIndex;
            this.policy = policy;
        }

        @Override
        protected final void onPreLoad() {
            this.hostActivity.showLoading();
        }

        /**
         * Sends a SET request with the policy as the week-day parameter and checks the status in
         * the response. A LinkusException from the request is returned, not thrown.
         */
        private LinkusException applyWeekdays() {
            LinkusException error = null;
            try {
                RosterItemDB device = JukeSetDateAdapter.this.devices
                        .get(this.deviceIndex);
                CwmprpcIQ iq = new CwmprpcIQ();
                iq.setTo(device.LID);
                iq.setFrom(LinkusApplication.getCurrentUser().userBareAddress);
                iq.setType(org.jivesoftware.smack.packet.IQ.Type.SET);
                SetParameterValues values = new SetParameterValues();
                values.putParamter(
                        "Device.FloorHeat.WeekDays", this.policy);
                iq.setParameterValues = values;
                CwmprpcIQ ret = ManagerFactory.getDeviceManager()
                        .sendCwmprpcIQForResponse(iq, null);
                SetParameterValuesResponse response = null;
                if (ret != null)
                    response = ret
                            .readSetParameterValuesResponse();
                // Without a readable response this returns null, which onDataLoaded reports as
                // success.
                if (response == null)
                    return error;
                // The local copy of the policy is updated only when the status is 0. Any other
                // status means the device refused it and is reported as an error.
                if (response.status == 0)
                    device.jukeHeatPolicy = this.policy;
                else
                    error = new LinkusException(-1011, "status " + response.status);
            } catch (LinkusException e) {
                error = e;
            }

            return error;
        }
    }
}
