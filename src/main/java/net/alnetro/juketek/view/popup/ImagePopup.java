/*
 * Focusable popup that shows a bitmap centered over a given view. It closes on a tap on its
 * content, through ImagePopupClickListener, or on a tap outside it.
 */
package net.alnetro.juketek.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import net.alnetro.juketek.R;

public final class ImagePopup {
    private Activity activity;
    private ImageView imageView;

    private PopupWindow popupWindow;
    private LayoutInflater inflater;


    public ImagePopup(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }


    private void initView() {
        if (popupWindow == null) {

            RelativeLayout contentView = (RelativeLayout) inflater.inflate(R.layout.image_popup, null);
            imageView = (ImageView) contentView.findViewById(R.id.image_view);
            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);

            // The empty background lets outside touches dismiss the popup on older platform
            // versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            contentView.setOnClickListener(new ImagePopupClickListener(this));
        }
    }

    public final void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public final void show(View view, Bitmap bitmap) {
        if (popupWindow == null) {
            initView();
        }
        // A null bitmap keeps whatever image the view last showed, so a reused popup can display
        // the previous picture.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        // The passed view only supplies the window token; the image is centered in the window with
        // no offset.
        popupWindow
                .showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
