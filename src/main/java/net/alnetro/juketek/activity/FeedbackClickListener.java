/*
 * Handles the feedback screen's buttons: the snapshot button opens a photo-source popup, and
 * submit starts the submit task only when the activity's input check passes.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;
import net.alnetro.juketek.view.popup.PhotoPickerPopup;

final class FeedbackClickListener implements View.OnClickListener {
    private final FeedbackActivity activity;

    FeedbackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snapshot:
                activity.hideKeyboard(v.getWindowToken());
                // The popup is built once with a FeedbackImageSourceListener and a zero byte flag,
                // then reused on later clicks; the keyboard is hidden before it is shown.
                if (activity.popupWindow == null) {
                    activity.popupWindow = new PhotoPickerPopup(activity, new FeedbackImageSourceListener(activity), (byte) 0);
                }
                activity.popupWindow.show();
                break;
            case R.id.submit_feedback:
                if (FeedbackActivity.checkInput(activity))
                    activity.new FeedbackSubmitTask().startLoading();
                break;
            default:
                break;
        }
    }

}
