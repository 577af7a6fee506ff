package net.alnetro.linkus.helper.view.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.alnetro.linkus.helper.app.AbstractActivity;

/**
 * A drop-down popup of the given size holding one ListView; subclasses fill the list in
 * initViews, which runs from the constructor.
 */
public class BaseListPopup {

	public AbstractActivity activity;

	protected PopupWindow popupWindow;

	private ListView listView;

	public BaseListPopup(AbstractActivity activity, int width, int height) {
		this.activity = activity;
		this.listView = new ListView(activity);
		// Focusable, so the popup takes key events and a back press closes it.
		this.popupWindow = new PopupWindow(listView, width, height, true);
		// A background lets a tap outside the popup close it.
		this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		this.popupWindow.setOutsideTouchable(true);
		// Runs before subclass constructors and field initializers, so fields set there are still
		// unset when initViews reads them.
		initViews();
	}

	protected void initViews() {
	}

	public final ListView getListView() {
		return listView;
	}

	/**
	 * Shows the popup below the anchor, offset pixels lower.
	 */
	public final void show(View anchor, int offset) {
		popupWindow.showAsDropDown(anchor, 0, offset);
	}

	public final void dismissPopup() {
		popupWindow.dismiss();
	}
}
