/*
 * Builds a dialog of four mode check boxes for one device and checks the box that matches the
 * device's current mode, read through a loader task. On confirm it writes the chosen mode back
 * through the device manager. Each box's tag holds the mode string that is both compared on read
 * and sent on write, and selectMode keeps at most one box checked. ModeQueryTask and ModeSetTask
 * hold the dialog and activity only through weak references, so a pending request does not keep
 * them reachable. ConfirmClickListener and CheckBoxClickListener reach back into checkBoxes and
 * selectMode.
 */
package net.alnetro.juketek.view.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import java.lang.ref.WeakReference;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

public final class ModeSelectDialog {

    /**
     * Read by ModeSetTask to report errors, so it must stay set for as long as a set request can
     * finish.
     */
    public AbstractActivity activity;
    private String deviceId;
    private Dialog dialog;
    /**
     * Package-visible so ConfirmClickListener can scan it; filled once by initCheckBoxes with four
     * entries.
     */
    CheckBox[] checkBoxes;
    /**
     * Created by a field initializer, which runs before the constructor body, so it already exists
     * when initCheckBoxes attaches it to the boxes.
     */
    private View.OnClickListener clickListener = new CheckBoxClickListener(this);

    public ModeSelectDialog(AbstractActivity activity, String deviceId) {
        this.deviceId = deviceId;
        this.activity = activity;
        dialog = new Dialog(activity, R.style.Dialog);
        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_select_mode, null);
        dialog.setContentView(contentView);
        initCheckBoxes(contentView);

        View confirmBtn = contentView.findViewById(R.id.confirm_btn);
        // The listener reads checkBoxes only at click time, so whatever the query or the user's
        // taps left checked is what gets sent.
        confirmBtn.setOnClickListener(new ConfirmClickListener(this, deviceId));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Closes through cancel(), which in the Dialog class also dismisses it.
        dialog.cancel();
    }

    private void initCheckBoxes(View contentView) {
        checkBoxes = new CheckBox[4];
        checkBoxes[0] = (CheckBox) contentView.findViewById(R.id.heated_checkbox);
        // Tags are the mode values for the device parameter: the heated box "2", cooled "1",
        // floor-heated "3" and the combined box "4". Changing a tag changes what is sent and which
        // box a queried mode checks.
        checkBoxes[0].setTag("2");
        checkBoxes[1] = (CheckBox) contentView.findViewById(R.id.cooled_checkbox);
        checkBoxes[1].setTag("1");
        checkBoxes[2] = (CheckBox) contentView.findViewById(R.id.floor_heated_checkbox);
        checkBoxes[2].setTag("3");
        checkBoxes[3] = (CheckBox) contentView.findViewById(R.id.floor_heated_air_conditioning_checkbox);
        checkBoxes[3].setTag("4");

        // The query's result reaches selectMode, which only calls setChecked, so it does not
        // matter that the click listeners are attached after this call.
        new ModeQueryTask(activity, this, deviceId).startLoading();

        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].setOnClickListener(clickListener);
        }
    }

    public void selectMode(String mode) {
        for (int i = 0; i < checkBoxes.length; i++) {
            // Compares tags with equals, so a null or unknown mode leaves every box unchecked; a
            // mode of "3", for example, checks only the floor-heated box.
            if (checkBoxes[i].getTag().equals(mode)) {
                checkBoxes[i].setChecked(true);
            } else {
                checkBoxes[i].setChecked(false);
            }
        }
    }

    private static final class ModeQueryTask extends DataLoader {
        private WeakReference<AbstractActivity> activityRef;
        private WeakReference<ModeSelectDialog> selectorRef;
        private String deviceId;
        private LinkusException exception;

        public ModeQueryTask(AbstractActivity activity, ModeSelectDialog selector, String deviceId) {
            super(activity);
            activityRef = new WeakReference<AbstractActivity>(activity);
            selectorRef = new WeakReference<ModeSelectDialog>(selector);
            this.deviceId = deviceId;
        }

        @Override
        protected final void onDataLoaded(Object obj) {
            final String mode = (String) obj;
            if ((exception != null) && (activityRef.get() != null)) {
                activityRef.get().showError(exception);
            } else if (selectorRef.get() != null) {
                selectorRef.get().selectMode(mode);
            }
        }

        @Override
        protected final Object loadData() {
            return queryMode();
        }

        /**
         * Returns the parameter value read for the current user's JID, or null when the device
         * manager threw. In that case the exception is kept for onDataLoaded.
         */
        private String queryMode() {
            String mode = null;
            try {
                String jid = LinkusApplication.getCurrentUser().JID;
                String paramAddress = "D.Sjk.Mode";
                mode = ManagerFactory.getDeviceManager().sendGetParameterValue(jid, deviceId, paramAddress);
            } catch (LinkusException e) {
                exception = e;
            }
            return mode;
        }
    }

    /**
     * Writes the chosen mode through the device manager and turns a LinkusException into a return
     * value for onDataLoaded. It is package-visible so ConfirmClickListener can create it.
     */
    static final class ModeSetTask extends DataLoader {
        private WeakReference<ModeSelectDialog> selectorRef;
        private String deviceId;
        private String mode;

        public ModeSetTask(ModeSelectDialog selector, String deviceId, String mode) {
            // The loader is built on the dialog's activity, while the dialog itself is kept only
            // through selectorRef.
            super(selector.activity);
            selectorRef = new WeakReference<ModeSelectDialog>(selector);
            this.deviceId = deviceId;
            this.mode = mode;
        }

        @Override
        protected final void onDataLoaded(Object obj) {
            final LinkusException e = (LinkusException) obj;
            // The dialog is already dismissed by now. The error is shown only while the ModeSelectDialog
            // object is still reachable.
            if ((selectorRef.get() != null) && (e != null)) {
               selectorRef.get().activity.showError(e);
            }
        }

        @Override
        protected final Object loadData() {
            return sendMode();
        }

        /**
         * Returns null on success and the caught exception on failure. It uses the same parameter
         * address as the query, so reads and writes address the same parameter.
         */
        private LinkusException sendMode() {
            LinkusException exception = null;
            try {
                String jid = LinkusApplication.getCurrentUser().JID;
                String paramAddress = "D.Sjk.Mode";
                ManagerFactory.getDeviceManager().sendSetParameterValue(jid, deviceId, paramAddress, mode);
            } catch (LinkusException e) {
                exception = e;
            }
            return exception;
        }
    }
}
