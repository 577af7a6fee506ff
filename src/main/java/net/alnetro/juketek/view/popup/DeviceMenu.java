/*
 * Small per-device popup menu with a move-group button. show(anchor) picks a background and a
 * vertical offset from the anchor's position, then shows the window. A click on the button goes
 * through MoveGroupClickListener, which reports the button's id to the OnIndexChangedListener
 * given at construction and then dismisses the menu.
 */
package net.alnetro.juketek.view.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import net.alnetro.juketek.R;
import net.alnetro.juketek.listener.OnIndexChangedListener;

public final class DeviceMenu {

    private Resources resources;
    private LayoutInflater inflater;
    private View contentView;
    private PopupWindow popupWindow;

    OnIndexChangedListener callback;
    private View.OnClickListener moveGroupListener = new MoveGroupClickListener(this);

    public DeviceMenu(Context context,OnIndexChangedListener listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = context.getResources();
        callback = listener;
        initView();
    }


    private void initView() {
        if (popupWindow == null) {

            contentView = inflater.inflate(R.layout.device_relative_menu, null);
            Button moveGroupButton = (Button)contentView.findViewById(R.id.move_group);
            moveGroupButton.setOnClickListener(moveGroupListener);
            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.update();
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            // A background is set because, on older platform versions, PopupWindow only handles
            // outside touches and the back key when it has one.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    public final void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public final void show(View anchor) {
        if (popupWindow == null) {
            initView();
        }

        // Anchors within 45 pixels of their parent's top get the other background and are placed
        // below the anchor: top 30 and height 100 give y = 30 + 100 + 45 = 175. Other anchors sit
        // list_pop_down pixels below their top. The y offset counts from the window top, and the
        // menu is centered horizontally.
        if (anchor.getTop() <= 45) {
            contentView.setBackgroundResource(R.drawable.list_pop_bg_r);
            popupWindow
                    .showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                            anchor.getTop() + anchor.getHeight() + 45);
        } else {
            contentView.setBackgroundResource(R.drawable.list_pop_bg_n);
            popupWindow
                    .showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                            anchor.getTop() + resources.getDimensionPixelSize(R.dimen.list_pop_down));
        }

    }
}
