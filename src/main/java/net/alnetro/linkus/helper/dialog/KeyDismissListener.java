/*
 * Closes the dialog on key events while it is showing: any key when it is not dismissible,
 * otherwise only search or back.
 */
package net.alnetro.linkus.helper.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyDismissListener implements DialogInterface.OnKeyListener {
	final BaseDialog owner;

	KeyDismissListener(BaseDialog dialog) {
		owner = dialog;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// 不可取消时按任意键，或按下搜索键、返回键时，关闭显示中的对话框
		if ((!owner.isDismissible() || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
				&& owner.isShowing()) {
			owner.dismiss();
		}

		// Returning false lets the event go on to the dialog's own key handling.
		return false;
	}
}
