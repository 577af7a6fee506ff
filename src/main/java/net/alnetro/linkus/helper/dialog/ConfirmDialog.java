/*
 * Confirmation dialog built on BaseDialog: each constructor chooses the title, message or custom
 * view, the button texts and whether a negative button appears. initContent turns those choices
 * into BaseDialog settings just before the layout is built, fixing the width at 300 dp (density
 * 2.0 gives 300 * 2.0 + 0.5 = 600.5, cast to 600 px). The click hooks forward to the listeners
 * stored on BaseDialog, after which BaseDialog's click listeners dismiss.
 */
package net.alnetro.linkus.helper.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import net.alnetro.linkus.helper.ResourceIds;

public final class ConfirmDialog extends BaseDialog {

	boolean hasNegativeButton;
	/**
	 * Every constructor here sets this to true.
	 */
	boolean titleVisible;

	public ConfirmDialog(Context context, String title, String message, String positiveText) {
		super(context);

		// 设定确信信息文本
		super.setMessageText(message);

		// 设定确认按钮文字
		super.setPositiveText(positiveText);

		hasNegativeButton = true;

		titleVisible = true;

		super.setTitleText(title);
	}

	/**
	 * The flag is not read; this constructor is the public way to reach the private one-message
	 * form, giving a confirm button, no negative button and the tips title.
	 */
	public ConfirmDialog(Context context, String message, byte flag) {
		this(context, message);
	}

	private ConfirmDialog(Context context, String message) {

		super(context);

		super.setMessageText(message);
		// 设定确认按钮文字
		super.setPositiveText(context.getString(ResourceIds.string.confirm));

		hasNegativeButton = false;

		titleVisible = true;

		super.setTitleText(context.getString(ResourceIds.string.tips));
	}

	public ConfirmDialog(Context context, View customView, String title, String positiveText) {// 完全自定义View的构造方法
		super(context);

		super.setPositiveText(positiveText);

		super.setCustomView(customView);

		hasNegativeButton = true;

		titleVisible = true;

		super.setTitleText(title);
	}

	/**
	 * 自定义提示框出现动作
	 *
	 * @param context 当前Context
	 * @param title 弹出框标题
	 * @param message 提示语
	 */
	public ConfirmDialog(Context context, String title, String message) {
		// The (byte) 0 selects the five-argument constructor, which has no negative button,
		// instead of the four-argument one that has one.
		this(context, title, message, context.getString(ResourceIds.string.confirm), (byte) 0);
	}

	/**
	 * Same as the four-argument constructor except that there is no negative button; the flag is
	 * not read.
	 */
	public ConfirmDialog(Context context, String title, String message, String positiveText, byte flag) {
		super(context);

		// 设定确信信息文本
		super.setMessageText(message);

		// 设定确认按钮文字
		super.setPositiveText(positiveText);

		hasNegativeButton = false;

		titleVisible = true;

		super.setTitleText(title);
	}

	/**
	 * Only this constructor sets negative text and dismissible; a null or empty negativeText is
	 * replaced by the cancel string in initContent.
	 */
	public ConfirmDialog(Context context, String message, String positiveText, String negativeText, String title, boolean dismissible) {
		super(context);

		// 设定确信信息文本
		super.setMessageText(message);

		// 设定确认按钮文字
		super.setPositiveText(positiveText);

		hasNegativeButton = true;

		super.setNegativeText(negativeText);

		titleVisible = true;

		super.setTitleText(title);

		super.setDismissible(dismissible);
	}

	/**
	 * 实现父类BaseDialog抽象方法
	 */
	@Override
	protected final void initContent() {
		// 设置弹出框的宽度
		super.setWidth((int) (300 * context.getResources().getDisplayMetrics().density + 0.5f));

		// 设定返回按钮文字
		if (hasNegativeButton) {
			// With no negative text given, the button is labelled with the cancel string; without
			// a negative button, the empty string makes BaseDialog remove it.
			if (TextUtils.isEmpty(super.getNegativeText())) {
				super.setNegativeText(context.getString(ResourceIds.string.cancel));
			}
		} else {
			// 不显示返回按钮
			super.setNegativeText("");
		}

		// 不显示标题栏
		if (!titleVisible) {
			super.hideTitle();
		}
	}

	/**
	 * 监听点击返回按钮
	 */
	@Override
	protected final void onNegativeClick() {
		if (negativeListener != null) {
			// Listeners receive which = 0 here and which = 1 from the positive button.
			negativeListener.onClick(this, 0);
		}
	}

	/**
	 * 监听点击确认按钮
	 */
	@Override
	protected final boolean onPositiveClick() {
		if (positiveListener != null) {
			positiveListener.onClick(this, 1);
		}

		// PositiveClickListener ignores this result and dismisses either way.
		return true;
	}

	/**
	 * 加入自定义画面
	 *
	 * 弹出框满足不了现在的需求时
	 *
	 * @param view 自定义View
	 */
	@Override
	public final void setCustomView(View view) {
		// Makes the protected setter public so callers can add a custom view before showing the
		// dialog.
		super.setCustomView(view);
	}
}
