/*
 * Opens one of four pages from the service screen: each row's click goes to onClick, which maps
 * the view id to its activity and opens it with openActivity.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.view.View;

import net.alnetro.juketek.R;

/*------------------------------------------------------------------
 				售后服务页: feedback, fault repair, help and about
------------------------------------------------------------------*/
public class ServeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serve);
		setupTitleBar(R.string.service);
		hideFunButton();
		findViewById(R.id.feedback_layout).setOnClickListener(this);
		findViewById(R.id.guzhangbaoxiu_layout).setOnClickListener(this);
		findViewById(R.id.help_layout).setOnClickListener(this);
		findViewById(R.id.about_us_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_layout:
			openActivity(FeedbackActivity.class);
			break;
		case R.id.guzhangbaoxiu_layout:
			openActivity(GuZhangBaoXiuActivity.class);
			break;
		case R.id.help_layout:
			openActivity(HelpActivity.class);
			break;
		case R.id.about_us_layout:
			openActivity(AboutUsActivity.class);
			break;
		// Only the four rows register this listener, so no other id reaches here.
		default:
			break;
		}
	}
}
