/*
 * Settings screen for gesture unlock: a toggle turns it on or off, and the modify, forgot and
 * show-path rows appear only while a pattern is stored. startUnlockActivity opens
 * UnlockGesturePasswordActivity with request 34. Results for requests 33 and 34 either confirm the
 * change by showing or hiding the rows, or flip the toggle back. Hiding the rows also clears the
 * stored pattern.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.util.AccountManager;

/*------------------------------------------------------------------
 				手势密码设置页
------------------------------------------------------------------*/
public class GestureManageActivity extends BaseActivity {
	// 手势密码开关按钮
	ToggleButton gestureToggle;

	// 显示手势路线 是否开启
	private ToggleButton showPathToggle;

	// 修改手势密码布局
	private View modifyPasswordLayout;

	// 忘记手势密码布局
	private View forgotPasswordLayout;

	// 显示手势布局
	private View showPathLayout;

	// 监听类
	private View.OnClickListener clickListener = new GestureManageClickListener(this);

	/**
	 * 禁用手势密码开关
	 */
	static void disableGestureToggle(GestureManageActivity activity) {
		// The toggle stays disabled until onActivityResult, which re-enables it for every result.
		activity.setGestureEnabled(false);
	}

	/**
	 * 打开手势解锁页面
	 */
	static void startUnlockActivity(GestureManageActivity activity, String action) {
		Intent intent = new Intent(activity, UnlockGesturePasswordActivity.class);
		intent.setAction(action);
		// 34 is the cancel request that onActivityResult maps to hiding the rows.
		activity.startActivityForResultWithAnim(intent, 34);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gesture_manage);
		super.initTitleBar();
		setTitleResource(R.string.gesture_based_unlocking);

		// 初始化
		gestureToggle = (ToggleButton) findViewById(R.id.gesture_based_unlocking_tbtn);
		showPathToggle = (ToggleButton) findViewById(R.id.show_gesture_path_tbtn);
		modifyPasswordLayout = findViewById(R.id.modify_gesture_password_layout);
		forgotPasswordLayout = findViewById(R.id.fogot_gesture_password_layout);
		showPathLayout = findViewById(R.id.show_gesture_path_layout);

		// 设置点击监听器
		modifyPasswordLayout.setOnClickListener(clickListener);
		forgotPasswordLayout.setOnClickListener(clickListener);
		gestureToggle.setOnClickListener(clickListener);

		// 获取手势密码状态,显示或隐藏
		if (LinkusApplication.getInstance().getViewHelper()
				.isPatternSet()) {
			// The initial state follows whether a pattern is stored, not the toggle's last
			// position.
			showGestureViews();
		} else {
			hideGestureViews();
		}
		
		// Show path is the inverse of stealth mode: with stealth mode on, the switch starts
		// unchecked.
		showPathToggle.setChecked(!AccountManager.getInstance().isStealthMode());
		showPathToggle.setOnCheckedChangeListener(new GestureCheckedListener(this));
	}
	
	@Override
	protected final void confirmMessageDialog() {
		// Logs out first, then clears the stored pattern.
		logoutAndLogin();
		LinkusApplication.getInstance().getViewHelper()
				.clearPattern();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs before the result check so the toggle works again even after a cancel.
		setGestureEnabled(true);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 设置手势密码
			case 33:
				showGestureViews();
				break;
			// 取消手势密码
			case 34:
				hideGestureViews();
				break;
			default:
				break;
			}
		} else {
			// On a cancelled request the toggle flips back: a cancelled set (33) leaves it off,
			// and a cancelled removal (34) leaves it on.
			switch (requestCode) {
			case 33:
				gestureToggle.setChecked(false);
				break;
			case 34:
				gestureToggle.setChecked(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示手势密码
	 */
	private void showGestureViews() {
		gestureToggle.setChecked(true);
		modifyPasswordLayout.setVisibility(View.VISIBLE);
		forgotPasswordLayout.setVisibility(View.VISIBLE);
		showPathLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏手势密码
	 */
	private void hideGestureViews() {
		gestureToggle.setChecked(false);
		modifyPasswordLayout.setVisibility(View.GONE);
		forgotPasswordLayout.setVisibility(View.GONE);
		showPathLayout.setVisibility(View.GONE);
		// Because clearing happens here, every path that hides the rows, including onCreate with
		// no pattern, also wipes the stored pattern.
		LinkusApplication.getInstance().getViewHelper()
				.clearPattern();
	}

	@Override
	public final void onRetry() {

	}

	/**
	 * 设置手势密码开关是否可用
	 */
	private void setGestureEnabled(boolean enabled) {
		gestureToggle.setEnabled(enabled);
	}
}
