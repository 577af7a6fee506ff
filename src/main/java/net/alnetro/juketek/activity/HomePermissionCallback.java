/*
 * Reacts to the outcome of a permission request on the home screen.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.util.PermissionUtil.PermissionCallback;
import net.alnetro.linkus.helper.dialog.ConfirmDialog;

final class HomePermissionCallback implements PermissionCallback {

    final HomeActivity activity;

    HomePermissionCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        // A cancelled request still starts location.
        this.activity.startLocation();
    }

    @Override
    public final void onDenied() {
        // On denial the dialog is kept in the activity's messageDialog field, and its positive
        // button opens settings through PermissionDialogClickListener.
        this.activity.messageDialog = new ConfirmDialog(this.activity,
                "\u83b7\u53d6\u6743\u9650\u5931\u8d25\uff0c\u8bf7\u53bb\u8bbe\u7f6e\u4e2d\u5fc3\u6253\u5f00\u6743\u9650",
                (byte) 0);
        this.activity.messageDialog
                .setPositiveListener(new PermissionDialogClickListener(this));
        this.activity.messageDialog.show();
    }
}
