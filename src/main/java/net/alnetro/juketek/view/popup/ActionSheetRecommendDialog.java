/*
 * Bottom share sheet for recommending a dealer. The constructor starts RecommendLoader, which
 * fills recommendInfo with the first dealer or a default entry. build() inflates the layout, wires
 * both share icons to ShareClickListener and the cancel text to ActionSheetCancelListener, and
 * creates the bottom-anchored Dialog; show() then adds any sheet items and displays it. build()
 * must run before show(), since show() uses the dialog that build() creates. ShareClickListener
 * reads context, dialog and recommendInfo directly.
 */
package net.alnetro.juketek.view.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.JingXiaoShangInfo;
import net.alnetro.juketek.cloud.api.MaintenanceApi;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.linkus.helper.app.AbstractActivity;
import net.alnetro.linkus.helper.app.DataLoader;

/**
 * 从底部向上弹出选取菜单dialog
 */
public final class ActionSheetRecommendDialog {

    /**
     * Must be an AbstractActivity for the loader and an Activity for sharing, since both are
     * reached by casts.
     */
    Context context;
    Dialog dialog;
    private Display display;
    private LinearLayout contentLayout;
    private ScrollView scrollView;
    private boolean useBottomStyle = false;
    private List<SheetItem> items;

    private TextView cancelButton;
    private ImageView wechatIcon;
    private ImageView wxCircleIcon;
    private View.OnClickListener clickListener = new ShareClickListener(this);

    /**
     * Null until the loader finishes, then the first dealer or JingXiaoShangInfo.defualt().
     * ShareClickListener fills in the default if a click comes first.
     */
    JingXiaoShangInfo recommendInfo;

    public ActionSheetRecommendDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        new RecommendLoader((AbstractActivity) context).startLoading();

    }

    public final ActionSheetRecommendDialog build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_actionsheet, null);

        // 设置Dialog最小宽度
        view.setMinimumWidth(display.getWidth());

        // 获取自定义Dialog布局中的控件

        wxCircleIcon = (ImageView) view.findViewById(R.id.wxcircle);
        wechatIcon = (ImageView) view.findViewById(R.id.wechat);
        wechatIcon.setOnClickListener(clickListener);
        wxCircleIcon.setOnClickListener(clickListener);

        cancelButton = (TextView) view.findViewById(R.id.txt_cancel);
        cancelButton.setOnClickListener(new ActionSheetCancelListener(
                this));

        // 定义Dialog布局和参数
        dialog = new Dialog(context,
                R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with x and y of 0 pins the dialog to the bottom-left corner; with
        // the root stretched to the display width, it spans the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;// 新位置X坐标
        lp.y = 0;// 新位置Y坐标
        dialogWindow.setAttributes(lp);

        return this;
    }

    public final void show() {
        if (items != null && items.size() > 0) {
            int len = items.size();

            // 高度超高屏幕一半，设置为屏幕一半高度，采用默认间距计算，该处如有需要应做减法，计入间距总和
            if (len >= 7) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView
                        .getLayoutParams();
                // For example, a display 1920 pixels high gives a scroll area 960 pixels high when
                // there are 7 or more rows.
                params.height = display.getHeight() / 2;
                scrollView.setLayoutParams(params);
            }

            // 循环添加条目
            for (int i = 1; i <= len; i++) {
                SheetItem sheetItem = items.get(i - 1);
                String strItem = sheetItem.label;
                SheetItemColor color = sheetItem.color;
                SheetItemAction clickListener = sheetItem.action;

                // 设置按钮参数
                TextView txt_item = new TextView(context);
                txt_item.setText(strItem);
                txt_item.setTextSize(18);
                txt_item.setGravity(Gravity.CENTER);
                // For three items without bottom style, rows 1, 2 and 3 get the top, middle and
                // bottom selectors; with bottom style, they get middle, middle and bottom. A
                // single item gets the single or bottom selector.
                if (len == 1) {
                    // 单独一项
                    if (useBottomStyle == false) {
                        txt_item
                                .setBackgroundResource(R.drawable.actionsheet_single_selector);
                    } else {
                        txt_item
                                .setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                } else {
                    // 多项时
                    if (useBottomStyle) {
                        if (i > 0 && i < len) {
                            txt_item
                                    .setBackgroundResource(R.drawable.actionsheet_middle_selector);
                        } else {
                            txt_item
                                    .setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                        }
                    } else {
                        if (i == 1) {
                            // 第一项
                            txt_item
                                    .setBackgroundResource(R.drawable.actionsheet_top_selector);

                        } else if (i < len) {
                            // 中间项
                            txt_item
                                    .setBackgroundResource(R.drawable.actionsheet_middle_selector);
                        } else {
                            // 最后一项
                            txt_item
                                    .setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                        }
                    }
                }

                // An item without a color falls back to Blue; the color names are #RRGGBB strings,
                // which Color.parseColor accepts.
                if (color == null) {
                    txt_item.setTextColor(Color
                            .parseColor(SheetItemColor.Blue.getName()));
                } else {
                    txt_item.setTextColor(Color.parseColor(color.getName()));
                }

                // 45dp 转换为 px
                float scale = context.getResources().getDisplayMetrics().density;
                // Rounds 45 dp to the nearest pixel, because the int cast truncates: density 1.5
                // gives 68.0, so 68; density 2.0 gives 90.5, so 90.
                int height = (int) (45 * scale + 0.5f);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, height);

                txt_item.setLayoutParams(params);
                txt_item.setOnClickListener(new SheetItemClickListener(
                        this, clickListener, i));
                contentLayout.addView(txt_item);
            }
        }

        // 显示Dialog
        dialog.show();

    }

    /**
     * Inner, non-static class, so each item needs an enclosing dialog instance; show() reads its
     * label, action and color.
     */
    public final class SheetItem {
        String label;
        SheetItemAction action;
        SheetItemColor color;
    }

    /**
     * Empty marker type; show() hands each item's action to that row's SheetItemClickListener.
     */
    public interface SheetItemAction {

    }

    /**
     * Sheet item颜色设置
     */
    public enum SheetItemColor {
        /**
         * Each constant's name is the hex text color that show() parses.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private SheetItemColor(String name) {
            this.name = name;
        }

        private String name;

        public final String getName() {
            return name;
        }

        /**
         * Changes the shared enum constant, so the new color applies to every later item that uses
         * it, anywhere in the process.
         */
        public final void setName(String name) {
            this.name = name;
        }

    }

    public final class RecommendLoader extends DataLoader {

        public RecommendLoader(Activity activity) {
            super((AbstractActivity) activity);
        }

        @Override
        protected final void onDataLoaded(Object data) {
            ArrayList<JingXiaoShangInfo> dealers = (ArrayList<JingXiaoShangInfo>) data;
            super.onDataLoaded(dealers);
            // Only the first dealer is kept; a null or empty list leaves recommendInfo as it was.
            if (dealers != null && dealers.size() > 0) {
                recommendInfo = dealers.get(0);
            }

            // A null dealer, or one whose referral link is null or empty, is replaced by the
            // default entry.
            if (recommendInfo == null || TextUtils.isEmpty(recommendInfo.referralLink)) {
                recommendInfo = JingXiaoShangInfo.defualt();
            }

        }

        @Override
        protected final Object loadData() {
            ServiceLocator.getMaintenanceApi();
            // onDataLoaded casts this result to an ArrayList of JingXiaoShangInfo, so any other
            // return type fails there.
            return MaintenanceApi.getDealers();
        }
    }
}
