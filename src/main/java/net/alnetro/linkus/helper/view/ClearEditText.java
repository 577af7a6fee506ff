/*
 * EditText that shows a clear icon at its right end while it has focus and holds text, and empties
 * the text when a touch is released over that icon. The icon is the right compound drawable set in
 * the layout, or a default resource when none is set. Focus changes and text changes both
 * recompute visibility through setClearIconVisible, which swaps only the right drawable and keeps
 * the other three.
 */
package net.alnetro.linkus.helper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import net.alnetro.linkus.helper.ResourceIds;

public class ClearEditText extends EditText
		implements TextWatcher, View.OnFocusChangeListener {
	
	private Drawable clearIcon;
	private ClearIconClickListener clickListener;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		// 这里构造方法也很重要，不加这个很多属性不能再XML里面定义
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Index 2 of the left, top, right, bottom array is the right-hand drawable.
		clearIcon = getCompoundDrawables()[2];

		// 如果没有设置图标，则获取默认图标
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(
					ResourceIds.drawable.common_input_clear);
		}

		// 根据图像大小，定义图像的位置
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		// 隐藏图标
		setClearIconVisible(false);
		// 设置焦点变化的监听
		setOnFocusChangeListener(this);
		// 设置输入框里面内容发生改变的监听
		addTextChangedListener(this);
	}

	/**
	 * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟它 当我们按下的位置 在 EditText的宽度 -
	 * 图标到控件右边的间距 - 图标的宽度 和 EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向就没有考虑
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // A null right drawable means the icon is hidden, so taps over that area are ignored.
        if (getCompoundDrawables()[2] != null) {
            // Example: width 300, right padding 10, icon width 40 gives a hit zone of x strictly
            // between 250 and 290; the vertical position is not checked.
            boolean touchable = event.getAction() == MotionEvent.ACTION_UP
                    && event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()
                    && event.getX() < (getWidth() - getPaddingRight());

            if (touchable) {
                // Emptying the text triggers onTextChanged, which hides the icon while the view
                // has focus.
                this.setText("");
            }
        }

		// The event is still passed to EditText so cursor placement and the keyboard behave as
		// usual, even after a clear.
		return super.onTouchEvent(event);
	}

	/**
	 * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// On gaining focus, the icon appears only if text is already present.
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
	 */
	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int count,
			int after) {
		if (hasFocus()) {
			// Text changes while unfocused, such as a setText call, leave the icon hidden.
			setClearIconVisible(s.length() > 0);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable s) {
	}

	public interface ClearIconClickListener {

	}

	public void setOnClearIconClickListener(ClearIconClickListener l) {
		this.clickListener = l;
	}
}
