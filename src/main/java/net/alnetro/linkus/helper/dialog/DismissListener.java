package net.alnetro.linkus.helper.dialog;

import android.content.DialogInterface;

/**
 * Releases references the dialog holds once it closes.
 */
final class DismissListener implements DialogInterface.OnDismissListener {

	final BaseDialog owner;

	DismissListener(BaseDialog dialog) {
		owner = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {

		// The caller's listener is kept for the call below before it is removed.
		DialogInterface.OnDismissListener listener = owner.dismissListener;
		// 移除消失监听
		owner.setOnDismissListener(null);

		// 清空以免下次内存溢出
		owner.customView = null;

		// Clear reference to the Context
		owner.context = null;

		// Views and context are cleared, so the dialog cannot safely be shown again.
		owner.positiveButton = null;
		owner.negativeButton = null;

		// 外部实现了对话框消失监听
		if (listener != null) {

			// 处理对话框的消失监听
			listener.onDismiss(null);
		}
	}
}
