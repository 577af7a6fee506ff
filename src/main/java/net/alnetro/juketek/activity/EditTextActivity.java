/*
 * Shows an editable text field whose starting text and page title come from the launching intent's
 * "edit_data" and "edit_content" extras. The finish button is wired to EditTextConfirmListener,
 * which receives the same title string.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import net.alnetro.juketek.R;

/**
 * 输入框弹窗页面
 * 
 */
public class EditTextActivity extends BaseActivity {

	// 输入框控件
	EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittext);
		editText = (EditText) findViewById(R.id.edittext);

		String content = getIntent().getStringExtra("edit_content");
		String data = getIntent().getStringExtra("edit_data");
		
		//设置标题栏
		super.initTitleBar();
		setFunText(R.string.finish);
		
		// 设置文档框内容内容
		if (data != null) {
			editText.setText(data);
			// Puts the cursor after the last character so typing continues the given text instead
			// of starting at the front.
			editText.setSelection(data.length());
		}
		// 设置页面 标题
		setTitleText(content);
		if (TextUtils.isEmpty(content)) {
			setTitleResource(R.string.edit);
		}
		
		// Only the nickname title limits input, to 8 characters; every other title leaves the
		// field without a length filter.
		if (getString(R.string.nickname).equals(content)) {
			InputFilter[] filters = {new InputFilter.LengthFilter(8)};
			editText.setFilters(filters);
		}
		
		//确定按钮监听器
		funcButton.setOnClickListener(new EditTextConfirmListener(this, content));
	}

	@Override
	public final void onRetry() {
		
	}

}
