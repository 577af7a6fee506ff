/*
 * Validates the comfort-info form and submits it: name, address and mobile are read trimmed in
 * that order, the first failing field shows a toast and stops the submit, and only a complete
 * record starts ComfortInfoSubmitTask.
 */
package net.alnetro.juketek.activity;

import android.text.TextUtils;
import android.view.View;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.UserComfort;
import net.alnetro.linkus.helper.RegexValidator;

final class ComfortInfoSubmitListener implements View.OnClickListener {
    final ComfortInfoActivity activity;
    ComfortInfoSubmitListener(ComfortInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard(v.getWindowToken());
        UserComfort userComfort = new UserComfort();
        userComfort.name = activity.nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(userComfort.name)) {
            activity.showToastMessage("请输入姓名");
            return;
        }
        userComfort.address = activity.addressInput.getText().toString().trim();
        if (TextUtils.isEmpty(userComfort.address)) {
            activity.showToastMessage("请输入地址");
            return;
        }
        userComfort.mobile = activity.mobileInput.getText().toString().trim();
        // Stays false for an empty number or one RegexValidator.isMobileNumber rejects; an empty
        // field, for example, shows plz_input_mobile and returns without submitting.
        boolean mobileValid = false;
        if (TextUtils.isEmpty(userComfort.mobile)) {
            activity.showToast(R.string.plz_input_mobile);
        } else if (!RegexValidator.isMobileNumber(userComfort.mobile)) {
            activity.showToast(R.string.wrong_format_mobile);
        } else {
            mobileValid = true;
        }
        if (mobileValid) {
        	// user_name is filled with the current user's uid only after every field check has
        	// passed.
        	userComfort.user_name =LinkusApplication.getCurrentUser().uid;
        } else {
            return;
        }
        
        activity.new ComfortInfoSubmitTask(activity, userComfort).startLoading();
    }
}
