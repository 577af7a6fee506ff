/*
 * Small progress dialog that sets its own layout in the constructor and lets callers change its
 * message by string resource id.
 */
package net.alnetro.linkus.helper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import net.alnetro.linkus.helper.ResourceIds;

/**
 * 程序的进度提示框
 *
 */
public final class ProgressDialog extends Dialog {

	private TextView messageView;
	
	public ProgressDialog(Context context) {
		
		super(context, ResourceIds.style.ProgressDialog);
		
		this.setContentView(ResourceIds.layout.custom_progress_dialog);
		
		// Looked up once here; setMessage skips the update if the layout has no dialogText view.
		this.messageView = (TextView) this.findViewById(ResourceIds.id.dialogText);
	}
	
	/**
	 * 设置提示语
	 * 
	 * @param resId resource id
	 */
	public final void setMessage(int resId) {
		
		if (this.messageView != null) {
			
			this.messageView.setText(resId);
		}
	}
}
