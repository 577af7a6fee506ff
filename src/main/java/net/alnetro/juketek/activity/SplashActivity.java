/*
 * Starts background setup and leaves the splash after a fixed delay. onCreate starts the city
 * database copy and skin asset threads, initialises the view helper for a logged-in user, applies
 * any saved HTTP base URL, starts the core service, schedules SplashTimerTask, triggers a device
 * search and starts statistics. onDestroy cancels the timer and removes pending messages from the
 * handler.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;

import java.util.Timer;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.util.AppConstants;
import net.alnetro.juketek.cloud.api.ApiBase;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

public class SplashActivity extends BaseActivity {

	private Timer timer;
	private ImageView splashBg;

	Handler handler = new SplashHandler(this);
	private static LinkusLogger logger = LinkusLogger.getLogger(SplashActivity.class.getName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new CityDbCopyThread(this).start();
		new SkinAssetInstallThread(this).start();
		if (LinkusApplication.isLogined()) {
			LinkusApplication.getInstance().getViewHelper().init(LinkusApplication.getCurrentUser().uid);
		}
		// Uses the URL saved under httpServerKeyName, which SwitchEnvironmentActivity writes, and
		// otherwise keeps the current ApiBase.baseUrl.
		ApiBase.baseUrl = PreferenceManager.getDefaultSharedPreferences(this).getString(AppConstants.httpServerKeyName, ApiBase.baseUrl);
		startCoreService();
		splashBg = (ImageView) findViewById(R.id.splash_bg);

		timer = new Timer();
		// SplashTimerTask runs once, 2000 ms after creation.
		timer.schedule(new SplashTimerTask(this), 2000);
		super.hideBackButton();

		ManagerFactory.getDeviceManager().search();

		StatService.start(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer and removing messages with what 3 stops pending splash work from
		// running after destruction.
		timer.cancel();
		handler.removeMessages(3);
	}

	@Override
	public final void onRetry() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press returns false without calling super, so it does not close the
		// splash; repeated key events go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
