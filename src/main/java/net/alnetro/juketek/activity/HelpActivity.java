/*
 * Help menu with two rows, instructions and fault solutions, each opening WebViewActivity. The
 * "webview_url" and "activityTitle" extras carry the page address and the title shown there.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.alnetro.juketek.R;

/*------------------------------------------------------------------
 				使用帮助页面
------------------------------------------------------------------*/
public class HelpActivity extends BaseActivity implements View.OnClickListener {
	// 使用说明
	private View instructionsLayout;
	// 故障分析
	private View solutionLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		//设置标题栏
		super.initTitleBar();
		// The title bar's function button has no role on this page, so it is hidden.
		hideFunButton();
		setTitleResource(R.string.use_help);
		instructionsLayout = findViewById(R.id.instructions_layout);
		solutionLayout = findViewById(R.id.solution_layout);

		instructionsLayout.setOnClickListener(this);
		solutionLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The activity listens to both rows itself and tells them apart by view ID; any other ID
		// does nothing.
		switch (v.getId()) {
		//使用说明
		case R.id.instructions_layout: {
			Intent intent = new Intent(HelpActivity.this, WebViewActivity.class);
			intent.putExtra("webview_url", "http://www.appliance-help.example/");
			intent.putExtra("activityTitle", getString(R.string.instructions));
			startActivityWithAnim(intent);
			break;
		}
		//故障解析
		case R.id.solution_layout: {
			Intent intent = new Intent(HelpActivity.this, WebViewActivity.class);
			intent.putExtra("webview_url", "http://www.appliance-help.example/");
			intent.putExtra("activityTitle", getString(R.string.bug_solutions));
			startActivityWithAnim(intent);
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public final void onRetry() {
		
	}
	
	
}
