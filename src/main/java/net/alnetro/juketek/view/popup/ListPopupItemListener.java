/*
 * Click handler for ListPopup rows. onItemClick passes the row position to onButtonClicked, whose
 * default cases open the screens of the fixed three-row menu and then dismiss the popup.
 */
package net.alnetro.juketek.view.popup;

import android.Manifest;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import net.alnetro.juketek.activity.CentralizedControlActivity;
import net.alnetro.juketek.activity.OnboardingActivity;
import net.alnetro.juketek.activity.ServeActivity;

public class ListPopupItemListener implements AdapterView.OnItemClickListener {
    /**
     * Set by the package constructor or by ListPopup.setItemListener; it must be set before any
     * click arrives.
     */
    ListPopup popup;

    ListPopupItemListener(ListPopup popup) {
        this.popup = popup;

    }

    /** For a generic ListPopup, whose setItemListener hands it the popup. */
    public ListPopupItemListener() {
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onButtonClicked(popup, position);
    }

    /** The rows of the fixed add-device menu; a generic popup's listener overrides this. */
    public void onButtonClicked(ListPopup popup, int position) {
        switch (position) {
            case 0:
                // On API 23 and later, row 0 requests fine location with request code 1003 instead
                // of opening OnboardingActivity; earlier versions grant permissions at install and
                // open it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    popup.activity.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1003);
                } else
                    popup.activity.openActivity(OnboardingActivity.class);
                break;
            case 1:
                popup.activity.openActivity(CentralizedControlActivity.class);
                break;
            case 2:
                popup.activity.openActivity(ServeActivity.class);
                break;
        }
        // Runs for every position, including positions that match no case.
        popup.dismissPopup();

    }
}
