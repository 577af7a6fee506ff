/*
 * Shows the settings screen: a grid of menu entries, the current user's UID and a title. The
 * grid's adapter depends on whether any alarm entry is unread. That choice is made in onResume and
 * again in a ContentObserver that onCreate registers on the alarm info URI and onDestroy
 * unregisters, so the grid follows unread state while the screen exists. Static helpers that take
 * the activity open the phone number page, the recommend action sheet and the user guide web page.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.SettingsGridAdapter;
import net.alnetro.juketek.adapter.SettingsMenuAdapter;
import net.alnetro.juketek.db.dao.AlarmInfoDao;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.provider.JuketekUris;
import net.alnetro.juketek.view.popup.ActionSheetRecommendDialog;

public class SettingActivity extends VCardActivity implements View.OnClickListener {
	
	private GridView settingGrid;
	private ImageView modifyPicView;
	private TextView userUidText;
	private View settingLayout;
	/**
	 * Kept so onDestroy can unregister the very instance that onCreate registered.
	 */
	private ContentChangeObserver contentObserver;
	private TextView titleText;
	/**
	 * Only the menu adapter is stored here; the SettingsGridAdapter used when alarms are unread
	 * exists only on the grid.
	 */
	private SettingsMenuAdapter defaultAdapter;
	
	
	/**
	 * Constructed with a Handler made on the main thread in onCreate, so onChange is delivered
	 * there and may touch views directly.
	 */
	public final class ContentChangeObserver extends ContentObserver {

		public ContentChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public final void onChange(boolean selfChange) {
			DaoProvider.getAlarmInfoDao();
			// One or more unread alarms selects SettingsGridAdapter, and zero selects a new
			// SettingsMenuAdapter; onResume repeats this exact branch, so change both together.
			if(AlarmInfoDao.countUnread() > 0) {
				SettingsGridAdapter adapter = new SettingsGridAdapter(SettingActivity.this);
				settingGrid = (GridView) findViewById(R.id.grid_setting);
				settingGrid.setAdapter(adapter);
			} else {
				defaultAdapter = new SettingsMenuAdapter(SettingActivity.this);
				settingGrid = (GridView) findViewById(R.id.grid_setting);
				settingGrid.setAdapter(defaultAdapter);
			}			
		}
	}
	
	// Opens the page for changing the phone number.
	static void openChangePhoneNumber(SettingActivity activity) {
		activity.startActivityWithAnim(new Intent(activity, ChangePhoneNumberActivity.class));
	}
	
	// Shows the recommend action sheet.
	static void showRecommendDialog(SettingActivity activity) {
		new ActionSheetRecommendDialog(activity).build().show();
	}
	
	// Opens the user guide article in a web view.
	static void openUserGuide(SettingActivity activity) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		// The title and the page address travel under the extra keys activityTitle and
		// webview_url.
		intent.putExtra("activityTitle", activity.getString(R.string.user_guide));
		intent.putExtra("webview_url", "https://mp.weixin.qq.com/s/8CCWlWwHr9RGfyyIVLMU_w");
		activity.startActivityWithAnim(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_juke_setting);
		
		initViews();
		
		settingLayout = findViewById(R.id.juke_setting_layout);
		defaultAdapter = new SettingsMenuAdapter(this);
		
		settingGrid = (GridView) findViewById(R.id.grid_setting);
		// This default adapter is short-lived: onResume, which runs after onCreate, swaps in the
		// adapter matching the current unread count.
		settingGrid.setAdapter(defaultAdapter);
		settingGrid.setOnItemClickListener(new SettingItemClickListener(this));
		
		modifyPicView = (ImageView) findViewById(R.id.modify_pic);
		modifyPicView.setOnClickListener(this);
		
		userUidText = (TextView) findViewById(R.id.juke_uid);
		// getCurrentUser() must return a user here, or reading uid throws NullPointerException.
		userUidText.setText("UID:" + LinkusApplication.getCurrentUser().uid);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.setting_title);
		setNavigateVisible(false);
		
		contentObserver =  new ContentChangeObserver(new Handler());
		// notifyForDescendants is true, so changes to URIs below alarmInfoIdUri also call
		// onChange.
		getContentResolver().registerContentObserver(JuketekUris.alarmInfoIdUri, true, contentObserver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the resolver would keep delivering changes to a destroyed activity.
		getContentResolver().unregisterContentObserver(contentObserver);
	}
	
	@Override
	public final void initTitleBar() {
		super.initTitleBar();
		super.hideFunButton();
		super.hideBackButton();
		super.setTitleResource(R.string.setting);
	}

	@Override
	public void onResume() {
		super.onResume();
		DaoProvider.getAlarmInfoDao();
		if(AlarmInfoDao.countUnread() > 0) {
			SettingsGridAdapter adapter = new SettingsGridAdapter(SettingActivity.this);
			settingGrid = (GridView) findViewById(R.id.grid_setting);
			settingGrid.setAdapter(adapter);
		} else {
			defaultAdapter = new SettingsMenuAdapter(SettingActivity.this);
			settingGrid = (GridView) findViewById(R.id.grid_setting);
			settingGrid.setAdapter(defaultAdapter);
		}			
	}

	@Override
	public final void onRetry() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.modify_pic:
				// nicknameText and startNicknameEdit come from the superclass; the edit starts
				// from the text currently shown.
				startNicknameEdit(nicknameText.getText().toString());
				break;
		}
	}

	@Override
	protected final void confirmMessageDialog() {
		super.confirmMessageDialog();
		// Confirming the dialog logs out and returns to login, but only after the superclass has
		// handled the confirm.
		logoutAndLogin();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to UMShareAPI so the share SDK can complete any flow it started
		// from this activity.
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Applies to every key code and skips super, so no key reaches the default handling.
		return false; // disable back key
	}
}
