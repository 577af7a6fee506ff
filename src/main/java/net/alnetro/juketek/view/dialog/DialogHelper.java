/*
 * Static factories that build, show and return the app's stock dialogs. They cover an update
 * prompt wired to InstallClickListener and DelayUpdateClickListener, an SMS-code error notice, the
 * AgreementDialog, and a permission notice whose positive button goes through
 * OpenSettingsClickListener. Each dialog is already showing when it is returned.
 */
package net.alnetro.juketek.view.dialog;

import android.content.Context;
import android.view.Gravity;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.ApkVersionInfo;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;

public final class DialogHelper {

    public static ConfirmDialog showUpdateDialog(Context context, ApkVersionInfo apkInfo) {
		// Same mapping as DelayUpdateClickListener: only 1 marks a forced update, and any other
		// value is treated as optional.
		int installControl = apkInfo.install_control == 0 ? 0
				: apkInfo.install_control == 1 ? 1 : 0;// 强制升级1

		ConfirmDialog updateDialog = new ConfirmDialog(context, apkInfo.description, context
				.getString(R.string.update_now), context.getString(R.string.later_on),
				context.getString(R.string.version_update) + apkInfo.version_name, false);
		updateDialog.setPositiveListener(new InstallClickListener(apkInfo));
		updateDialog.setNegativeListener(new DelayUpdateClickListener(apkInfo));
		updateDialog.show();

		updateDialog.getMessageView().setGravity(Gravity.LEFT);

		// For a forced update the key listener is cleared after showing; optional updates keep the
		// one the dialog was built with.
		if (installControl != 0) {
			updateDialog.setOnKeyListener(null);
		}
		return updateDialog;
	}

    public static ConfirmDialog showSmsCodeErrorDialog(Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.can_not_get_smscode),
                context.getString(R.string.can_not_get_smscode_reason));
        dialog.show();
        return dialog;
    }

    public static AgreementDialog showAgreementDialog(Context context) {
        AgreementDialog dialog = new AgreementDialog(context);
		dialog.show();
		return dialog;
    }

    public static ConfirmDialog showPermissionDialog(Context context, String permission) {
        // The permission name is spliced into the message text as given.
        ConfirmDialog dialog = new ConfirmDialog(context, "获取权限" + permission + "失败，请去设置中心打开权限", (byte) 0);
        dialog.setPositiveListener(new OpenSettingsClickListener(context));
        dialog.show();
        return dialog;
    }
}
