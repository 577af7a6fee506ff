/*
 * Timer task that asks the input method service to show the soft keyboard for one EditText;
 * AbstractActivity.showKeyboard schedules it after a delay.
 */
package net.alnetro.linkus.helper.app;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

final class ShowKeyboardTask extends TimerTask {

	final AbstractActivity activity;
	final EditText text;
	
	ShowKeyboardTask(AbstractActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public final void run() {

		// 显示键盘
		InputMethodManager inputManager = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags of 0 request the keyboard without the implicit or forced options.
		inputManager.showSoftInput(text, 0);
	}
}
