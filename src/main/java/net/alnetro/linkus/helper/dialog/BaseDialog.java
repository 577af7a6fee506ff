/*
 * Base for the app's dialogs: the setters only record the title, message, button texts, colors and
 * sizes, and onCreate builds the fixed dialog_base layout from them, so they must be called before
 * the dialog is first shown. Subclasses supply initContent, which runs before the layout is filled
 * and may still change those fields, and the two click hooks. Button clicks go through
 * PositiveClickListener and NegativeClickListener, which call the hook and then dismiss. A
 * caller's dismiss listener is stored, not installed; an internal DismissListener calls it after
 * clearing the dialog's view and context references.
 */
package net.alnetro.linkus.helper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.alnetro.linkus.helper.ResourceIds;

/**
 * 自定义Dialog的基类
 *
 */
public abstract class BaseDialog extends Dialog {

	// 上下文
	public Context context;

	// 返回key是否有效
	private boolean dismissible = true;
	// 消息
	private String message;
	// 返回键监听
	protected DialogInterface.OnClickListener negativeListener;
	// 确认键监听
	protected DialogInterface.OnClickListener positiveListener;
	// 标题
	private String title;
	// 是否对话框全屏
	private boolean fullScreen = false;
	// 是否显示标题栏，默认显示
	private boolean showTitle = true;
	// 标题颜色
	private int titleColor;
	// 自定义VIEW
	protected View customView;
	// Basic layout中的TextView
	protected TextView messageView;
	// 确认按钮
	protected Button positiveButton;
	// 返回按钮
	protected Button negativeButton;
	// 确认按钮显示文字
	private String positiveText;
	// 确认按钮显示文字的颜色
	private int positiveTextColor;
	// 返回键显示文字
	private String negativeText;
	// 返回键显示文字的颜色
	private int negativeTextColor;
	// 否消失监听
	protected DialogInterface.OnDismissListener dismissListener;
	// WIDTH
	private int width = 0;
	// 固定高度
	private int height = 0;
	// 弹出框的宽度
	private int contentWidth = 0;
	// 弹出框的高度
	private int contentHeight = 0;
	private final int unset = -1;
	private int spare = 0;

	/**
	 * 初始化
	 *
	 * @param context context
	 */
	public BaseDialog(Context context) {
		super(context, ResourceIds.style.Dialog);

		this.context = context;
	}

	/**
	 * 设置返回键是否有效
	 *
	 * @param dismissible 是否有效
	 */
	public final void setDismissible(boolean dismissible) {
		// Read in onCreate to set cancel behaviour, and by KeyDismissListener on every key event.
		this.dismissible = dismissible;
	}

	/**
	 * 返回键是否有效
	 *
	 * @return has back key code
	 */
	public final boolean isDismissible() {
		return this.dismissible;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 显示格式设定
		this.setContentView(ResourceIds.layout.dialog_base);

		// 初始化content内容
		this.initContent();

		// Both views must exist in dialog_base, because they are used without null checks.
		LinearLayout topContainer = (LinearLayout) this.findViewById(ResourceIds.id.dialog_top);
		View line = this.findViewById(ResourceIds.id.title_line);
		// 设置标题
		if (this.showTitle) {

			topContainer.setVisibility(View.VISIBLE);
			TextView titleView = (TextView) this.findViewById(ResourceIds.id.dialog_title);

			titleView.setText(this.title);

			// A titleColor of 0 means unset and keeps the layout's colors; otherwise the same
			// color goes to the divider line and the title text.
			if (this.titleColor != 0) {

				line.setBackgroundColor(this.titleColor);

				titleView.setTextColor(this.titleColor);
			}
		} else {

			// 隐藏标题栏
			topContainer.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}

		// 设置消息
		this.messageView = (TextView) this.findViewById(ResourceIds.id.dialog_message);
		// messageView is filled even when a custom view replaces the content panel, so
		// getMessageView returns a view after onCreate.
		this.messageView.setText(this.message);

		// 设置自定义内容
		if (this.customView != null) {

			FrameLayout customLayout = (FrameLayout) this.findViewById(ResourceIds.id.dialog_custom);

			// The custom view fills the custom panel and the standard message panel is hidden;
			// exactly one of the two panels stays visible.
			customLayout.addView(this.customView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

			// 隐藏内容panel
			this.findViewById(ResourceIds.id.dialog_contentPanel).setVisibility(View.GONE);
		} else {

			// 隐藏自定义内容panel
			this.findViewById(ResourceIds.id.dialog_customPanel).setVisibility(View.GONE);
		}

		// 获取确认按钮
		this.positiveButton = (Button) this.findViewById(ResourceIds.id.dialog_positivebutton);
		// 返回按钮
		this.negativeButton = (Button) this.findViewById(ResourceIds.id.dialog_negativebutton);

		// 按钮字体颜色设置
		if (positiveTextColor != 0) {
			// A color of 0 keeps the layout's button color, for this button and the negative one.
			positiveButton.setTextColor(positiveTextColor);
		}

		if (negativeTextColor != 0) {
			negativeButton.setTextColor(negativeTextColor);
		}

		// 按钮设定
		if (this.positiveText != null && this.positiveText.length() > 0) {

			this.positiveButton.setText(this.positiveText);

			this.positiveButton.setOnClickListener(new PositiveClickListener(this));
		} else {

			// 删除确认按钮
			positiveButton.setVisibility(View.GONE);
			// A null or empty positive text removes the button; the divider between buttons goes
			// too, and the negative button takes the single-button background.
			this.findViewById(ResourceIds.id.positiveBtnDivLine).setVisibility(View.GONE);
			negativeButton.setBackgroundResource(ResourceIds.drawable.dialog_btn_bg);
		}

		if (this.negativeText != null && this.negativeText.length() > 0) {

			this.negativeButton.setText(this.negativeText);

			this.negativeButton.setOnClickListener(new NegativeClickListener(this));
		} else {

			// 删除返回按钮
			negativeButton.setVisibility(View.GONE);
			// ConfirmDialog passes an empty string to reach this branch when it wants no negative
			// button.
			this.findViewById(ResourceIds.id.positiveBtnDivLine).setVisibility(View.GONE);
			positiveButton.setBackgroundResource(ResourceIds.drawable.dialog_btn_bg);
		}

		// 按钮都不存在，全部删除
		if (negativeText == null && positiveText == null) {
			// Only null texts count here: empty strings hide their button above but keep this
			// bottom line.
			this.findViewById(ResourceIds.id.bottom_line).setVisibility(View.GONE);
		}

		// See KeyDismissListener for which keys close the dialog.
		this.setOnKeyListener(new KeyDismissListener(this));

		WindowManager.LayoutParams params = this.getWindow().getAttributes();

		// Sizes are applied in order, so a content size overrides width or height, fullScreen
		// overrides both, and values of 0 or less keep the theme's size; for example, width 900
		// with contentWidth 600 gives 600.
		if (width > 0) {
			params.width = width;
		}

		if (height > 0) {
			params.height = height;
		}

		if (contentWidth > 0) {
			params.width = contentWidth;
		}

		if (contentHeight > 0) {
			params.height = contentHeight;
		}

		// 对话框全屏
		if (fullScreen) {
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;

		}
		// 可消失
        if (this.dismissible) {
            // When dismissible is false, outside taps and the cancel path are turned off, though
            // KeyDismissListener still dismisses on key presses.
            this.setCanceledOnTouchOutside(true);
            this.setCancelable(true);
        } else {
            // 设置除按钮外点击时窗体不消失
            this.setCanceledOnTouchOutside(false);
            // 此句话可以阻止返回键
            this.setCancelable(false);
        }

		// The changed attributes only take effect once set back on the window.
		this.getWindow().setAttributes(params);

		// Given to the Dialog itself; the overridden setter below keeps the caller's listener in
		// dismissListener for DismissListener to call.
		super.setOnDismissListener(new DismissListener(this));

		// The window resizes for the soft keyboard instead of being covered by it.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * 设置对话框显示消失监听
	 *
	 * @param listener 对话框消失监听
	 */
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		// Overridden so a caller's listener is not installed on the Dialog itself; the listener
		// given to super in onCreate stays, and DismissListener reads this field.
		this.dismissListener = listener;
	}

	/**
	 * 设置确认按钮点击监听
	 *
	 * @param listener 对话框确认按钮点击监听
	 */
	public final void setPositiveListener(DialogInterface.OnClickListener listener) {

		this.positiveListener = listener;
	}

	/**
	 * 设置确认按钮点击监听, 以确认按钮为参数回调
	 *
	 * @param listener 确认按钮点击监听
	 */
	public final void setPositiveListener(final View.OnClickListener listener) {

		this.positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// positiveButton is read when the click happens, so the wrapper passes the button
				// that onCreate created.
				listener.onClick(positiveButton);
			}
		};
	}

	/**
	 * 设置返回按钮点击监听
	 *
	 * @param listener 对话框返回按钮点击监听
	 */
	public final void setNegativeListener(DialogInterface.OnClickListener listener) {

		this.negativeListener = listener;
	}

	/**
	 * 设置弹出框的标题
	 *
	 * @param text 标题内容
	 */
	public final void setTitleText(String text) {

		this.title = text;
	}

	/**
	 * 设置弹出框的内容
	 *
	 * @param text 弹出框内容
	 */
	public final void setMessageText(String text) {

		this.message = text;
	}

	/**
	 * 加入自定义画面View
	 *
	 * @param view 自定义View内容
	 */
	protected void setCustomView(View view) {

		// Must be set before onCreate; a later call does not change a dialog that is already
		// built.
		this.customView = view;
	}

	/**
	 * 不显示标题栏,默认显示标题栏
	 *
	 * 子类会有此种需求，不显示标题栏
	 */
	public final void hideTitle() {

		this.showTitle = false;
	}

	/**
	 * 设置对话框宽度
	 *
	 * @param width 对话框宽度
	 */
	protected final void setWidth(int width) {

		// Applied as a pixel width in onCreate; ConfirmDialog sets it from initContent.
		this.width = width;
	}

	/**
	 * 设置确认按钮的显示文字
	 *
	 * @param positiveText the positiveText to set
	 */
	public final void setPositiveText(String positiveText) {
		this.positiveText = positiveText;
	}

	/**
	 * 获取返回按钮的显示文字
	 *
	 * @return the negativeText
	 */
	public final String getNegativeText() {
		return negativeText;
	}

	/**
	 * 设置返回按钮的显示文字
	 *
	 * @param text the negativeText to set
	 */
	public final void setNegativeText(String text) {
		this.negativeText = text;
	}

	/**
	 * 获取文字TextView
	 *
	 * @return the messageView
	 */
	public final TextView getMessageView() {
		// Null before onCreate has run.
		return messageView;
	}

	/**
	 * 弹出框返回按钮的颜色值
	 *
	 * @param negativeTextColor
	 */
	public final void setNegativeTextColor(int negativeTextColor) {
		this.negativeTextColor = negativeTextColor;
	}

	/**
	 * 初始化弹出框的内容
	 */
	protected abstract void initContent();

	/**
	 * 弹出框返回键处理
	 */
	protected abstract void onNegativeClick();

	/**
	 * 弹出框确认按钮处理
	 */
	protected abstract boolean onPositiveClick();
}
