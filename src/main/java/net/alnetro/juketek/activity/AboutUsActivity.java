/*
 * Shows the installed app version and checks a server for a newer release. onCreate fills the
 * version text and starts one CheckUpdateTask, which makes newText visible only when update info
 * comes back. Both inner tasks choose that info the same way. The remote record wins when no
 * record is cached or the cached version_code is lower; in that case the cached record is cleared
 * and its download cancelled. Otherwise the cached record, which may carry a download, is kept.
 * DownloadUpdateTask then resumes or installs that download, offers the update dialog, or tells
 * the user the app is current.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.ApkVersionInfo;
import net.alnetro.juketek.cloud.api.ApiBase;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.skin.ApkVersionCache;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.view.dialog.DialogHelper;
import net.alnetro.linkus.helper.SystemHelper;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity {

	private static LinkusLogger LOG = LinkusLogger.getLogger(AboutUsActivity.class.getName());

	private TextView versionText;
	private TextView newText;
	private View footerView;
	/**
	 * Built during field initialization, before onCreate runs, so the listener holds this activity
	 * from construction; newText and the footer view share it.
	 */
	private View.OnClickListener clickListener = new AboutUsClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initTitleBar();
		setTitleResource(R.string.app_update);
		versionText = (TextView) findViewById(R.id.version_text);
		newText = (TextView) findViewById(R.id.new_text);
		versionText.setText(SystemHelper.getAppVersionName(getApplicationContext(), getPackageName()));
		newText.setOnClickListener(clickListener);

		footerView = findViewById(R.id.textView2);
		footerView.setOnClickListener(clickListener);

		new CheckUpdateTask().startLoading();
	}

	int debugTapCount = 0;

	/**
	 * 检查更新
	 *
	 */
	public final class CheckUpdateTask extends DataLoader {
		/**
		 * Set in loadData when the API call throws and read in onDataLoaded, which shows it in
		 * place of any result.
		 */
		LinkusException lastError;

		public CheckUpdateTask() {
			super(AboutUsActivity.this, 0);
		}

		@Override
		protected void onPreLoad() {
			super.onPreLoad();
		}

		@Override
		protected Object loadData() {
			return fetchUpdateInfo();
		}

		@Override
		protected final void onDataLoaded(Object data) {
			final ApkVersionInfo versionInfo = (ApkVersionInfo) data;
			super.onDataLoaded(versionInfo);
			dismissProgress();
			if (lastError != null) {
				showError(lastError);
			} else {
				// With no error, null means the server reported no release; INVISIBLE hides the
				// row but keeps its space in the layout.
				if (versionInfo != null) {
					newText.setVisibility(View.VISIBLE);
				} else {
					newText.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * Releases are compared by version_code alone. Example: cached 5 and remote 6 clear the
		 * cache and return the remote record; cached 6 and remote 6 return the cached record; a
		 * null remote returns null and leaves the cache untouched.
		 */
		private ApkVersionInfo fetchUpdateInfo() {
			ApkVersionInfo result = null;
			try {
				String versionName = SystemHelper.getAppVersionName(getApplicationContext(), getPackageName());
				int versionCode = SystemHelper.getAppVersionCode(getApplicationContext(), getPackageName());
				ApkVersionInfo versionCached = AccountManager.getInstance().getApkVersionInfo();
				ServiceLocator.getApiBase();
				ApkVersionInfo remoteVersion = ApiBase.fetchNewestApp(versionName, versionCode,
						getPackageName());
				if (remoteVersion != null) {
					// version_code orders the releases ("1.10" after "1.9"). A null cache always
					// counts as older.
					if (versionCached == null || versionCached.version_code < remoteVersion.version_code) {
						AccountManager.getInstance().clearApkVersionInfo();
						ApkVersionCache.getInstance().cancelDownload(versionCached);
						result = remoteVersion;
					} else {
						result = versionCached;
					}
				}
			} catch (LinkusException e) {
				lastError = e;
				LOG.e(e);
			}
			return result;
		}

	}

	/**
	 * 下载更新
	 *
	 */
	public final class DownloadUpdateTask extends DataLoader {
		LinkusException lastError;

		public DownloadUpdateTask() {
			super(AboutUsActivity.this);
		}

		@Override
		protected void onPreLoad() {
			// Shows a progress indicator the user can cancel, tied to this task through
			// AboutUsCancelListener; dismissProgress in onDataLoaded closes it.
			showCancellableProgress(new AboutUsCancelListener(this));
		}

		@Override
		protected Object loadData() {
			return fetchUpdateInfo();
		}

		@Override
		protected final void onDataLoaded(Object data) {
			final ApkVersionInfo versionInfo = (ApkVersionInfo) data;
			super.onDataLoaded(versionInfo);
			dismissProgress();
			if (lastError != null) {
				showError(lastError);
			} else {
				if (versionInfo != null) {
					// A nonzero downloadId means a download exists, which is resumed or
					// installed. Zero means the update dialog is offered.
					if (versionInfo.downloadId != 0) {
						ApkVersionCache.getInstance().downloadOrInstall(versionInfo);
					} else {
						DialogHelper.showUpdateDialog(AboutUsActivity.this, versionInfo);
					}
				} else {
					// Null with no error means nothing newer was reported, so the user is told the
					// app is up to date.
					showToast(R.string.updated);
				}
			}
		}

		/**
		 * Same selection as in CheckUpdateTask; keeping the cached record when its version_code is
		 * not lower is what lets a nonzero downloadId reach onDataLoaded.
		 */
		private ApkVersionInfo fetchUpdateInfo() {
			ApkVersionInfo result = null;
			try {
				String versionName = SystemHelper.getAppVersionName(getApplicationContext(), getPackageName());
				int versionCode = SystemHelper.getAppVersionCode(getApplicationContext(), getPackageName());
				ApkVersionInfo versionCached = AccountManager.getInstance().getApkVersionInfo();
				ServiceLocator.getApiBase();
				ApkVersionInfo remoteVersion = ApiBase.fetchNewestApp(versionName, versionCode,
						getPackageName());
				if (remoteVersion != null) {
					if (versionCached == null || versionCached.version_code < remoteVersion.version_code) {
						AccountManager.getInstance().clearApkVersionInfo();
						ApkVersionCache.getInstance().cancelDownload(versionCached);
						result = remoteVersion;
					} else {
						result = versionCached;
					}
				}
			} catch (LinkusException e) {
				lastError = e;
				LOG.e(e);
			}
			return result;
		}
	}

	@Override
	public void onRetry() {
	}
}
