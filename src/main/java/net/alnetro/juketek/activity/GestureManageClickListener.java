/*
 * Handles the gesture-lock settings. The toggle either creates a new pattern or asks for the
 * current one before closing, modifying also needs the current pattern, and the forgot row only
 * shows a tip.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;

final class GestureManageClickListener implements View.OnClickListener {
    private final GestureManageActivity activity;

    GestureManageClickListener(GestureManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gesture_based_unlocking_tbtn:
                GestureManageActivity.disableGestureToggle(activity);
                // The toggle has already flipped by the time its click listener runs, so checked
                // here means gesture unlock is being turned on.
                if (activity.gestureToggle.isChecked()) {
                    activity.openActivityForResult(CreateGesturePasswordActivity.class);
                } else {
                    // The action string tells the unlock screen what to do once the pattern is
                    // verified.
                    GestureManageActivity.startUnlockActivity(activity, "net.alnetro.linkus.CLOSE_GESTURE");
                }
                break;
            case R.id.modify_gesture_password_layout:
                GestureManageActivity.startUnlockActivity(activity, "net.alnetro.linkus.MODIFY_GESTURE");
                break;
            case R.id.fogot_gesture_password_layout:
                activity.showTipRes(R.string.gesture_password_forgot_tips);
                break;
            default:
                break;
        }
    }
}
