/*
 * Shows one skin, passed in the skin_info extra: a download row bound through SkinManager, the
 * author and download count, and a pager with detail and comments tabs. A LoadSkinDetailTask
 * started in onCreate fetches the detail by skin_version_id and fills the detail fragment and
 * author row, or shows an error; onRetry reloads it. A download listener and an install observer
 * are added to the DownloadController singleton in onCreate and removed in onDestroy.
 * handleDownloadEvent turns a DownloadInfo or SkinInfo event into a skin, and applySkinUpdate
 * rebinds the row only when that skin is the one shown.
 */
package net.alnetro.juketek.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.SkinDetailFragmentAdapter;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.bean.SkinInfoDetail;
import net.alnetro.juketek.cloud.api.DeviceApi;
import net.alnetro.juketek.cloud.api.ServiceLocator;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.SkinDao;
import net.alnetro.juketek.fragment.SkinDetailFragment;
import net.alnetro.juketek.fragment.SkinEvaluateFragment;
import net.alnetro.juketek.skin.SkinManager;
import net.alnetro.juketek.skin.SkinManager.DownloadViewHolder;
import net.alnetro.juketek.view.PagerSlidingTabStrip;
import net.alnetro.linkus.helper.ResourceIds;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.helper.download.DownloadInfo;
import net.alnetro.linkus.helper.download.DownloadListener;
import net.alnetro.linkus.helper.download.DownloadController;
import net.alnetro.linkus.helper.download.DownloadObserver;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;

/**
 * 换肤 — 皮肤详情界面。
 */
public class SkinMgrDetailActivity extends BaseActivity {
	private static LinkusLogger logger = LinkusLogger.getLogger(SkinMgrListActivity.class.getName());
	
	/**
	 * Created with the activity on the main thread, so it is tied to the main looper;
	 * applySkinUpdate hands it to skinManager.postBind.
	 */
	private Handler handler = new Handler();
	
	private LoadSkinDetailTask loadDetailTask;
	
	/**
	 * Replaced by skinInfo.copy(skin) on each matching update; its skin_id decides which events
	 * apply.
	 */
	SkinInfo skinInfo;
	
	/**
	 * Holder for the download row, filled once in onCreate and rebound by skinManager on each
	 * update.
	 */
	private DownloadViewHolder detailViews;
	
	private TextView authorText, downloadsText;
	
	private SkinDao skinDao;
	
	SkinManager skinManager;
	
	private android.content.res.Resources resources;
	
	private PagerSlidingTabStrip tabStrip;
	
	private ViewPager viewPager;
	
	private SkinDetailFragment detailFragment;
	
	private SkinEvaluateFragment evaluateFragment;
	
	private View authorLayout;
	
	
	/**
	 * Both listeners are registered in onCreate and must be removed in onDestroy, or the singleton
	 * DownloadController keeps this activity alive.
	 */
	private DownloadListener downloadListener = new SkinDownloadListener(this);
	
	private DownloadObserver skinStateListener = new SkinInstallListener(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_skin_mgr_detail);
		resources = getResources();
		skinInfo = (SkinInfo)getIntent().getSerializableExtra("skin_info");
		
		// Set up title bar.
		initTitleBar();
		super.hideFunButton();
		setTitleResource(R.string.skin_detail);
		
		// Set up skin info views.
		authorLayout = findViewById(R.id.author_layout);
		authorText = (TextView)findViewById(R.id.author);
		downloadsText = (TextView)findViewById(R.id.downloads);
		
		detailViews = new DownloadViewHolder();
		detailViews.tintBackground = true;
		detailViews.root = findViewById(R.id.download_layout);
		detailViews.iconView = (ImageView)findViewById(R.id.item_img);
		detailViews.actionButton = (Button)findViewById(R.id.download_btn);
		detailViews.nameText = (TextView)findViewById(R.id.skin_name);
		detailViews.hintView = (TextView)findViewById(R.id.new_text);
		detailViews.versionText = (TextView)findViewById(R.id.version_text);
		detailViews.sizeRow = findViewById(R.id.size_line);
		detailViews.sizeText = (TextView)findViewById(R.id.size_text);
		detailViews.langsText = (TextView)findViewById(R.id.lang_text);
		detailViews.progressBar = (ProgressBar)findViewById(R.id.progressbar);
		detailViews.extraView = findViewById(R.id.progress_layout);
		
		// skinDao starts null, so this branch runs on every onCreate; it is also the only place
		// skinManager is assigned, and the bind below needs it.
		if (skinDao == null) {
			skinDao = DaoProvider.getSkinDao();
			skinManager = SkinManager.getInstance();
		}
		
		skinManager.bind(detailViews, skinInfo);
		
		// Set up tabs and pager.
		tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		
		ArrayList<Fragment> tabViews = new ArrayList<Fragment>();
		detailFragment = new SkinDetailFragment();
		evaluateFragment = new SkinEvaluateFragment();
		tabViews.add(detailFragment);
		tabViews.add(evaluateFragment);
		
		ArrayList<String> tabTitles = new ArrayList<String>();
		tabTitles.add(resources.getString(R.string.detail));
		tabTitles.add(resources.getString(R.string.comments));
		
		// Pages and titles pair by index: 0 is detail and 1 is comments.
		viewPager.setAdapter(new SkinDetailFragmentAdapter(getSupportFragmentManager(), tabViews, tabTitles));
		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
		
		// Start loading skin info detail.
		loadDetailTask = new LoadSkinDetailTask(skinInfo.skin_version_id);
		loadDetailTask.startLoading();
		
		// Register skin download and install listener.
		DownloadController.getInstance().addListener(downloadListener);
		DownloadController.getInstance().addObserver(skinStateListener);
	}
	
	
	@Override
	protected void onDestroy() {
		// Unregister skin download and install listener.
		DownloadController.getInstance().removeListener(downloadListener);
		DownloadController.getInstance().removeObserver(skinStateListener);
		super.onDestroy();
	}
	
	
	
	@Override
	public final void onRetry() {
		if (loadDetailTask != null) {
			loadDetailTask.reloadData();
		}
	}
	
	
	/**
	 * Load skin info detail.
	 *
	 */
	public final class LoadSkinDetailTask extends DataLoader {
		private LinkusException lastError;
		/**
		 * Fixed at construction, so every reload fetches the same skin version.
		 */
		private long skinVersionId;
		
		public LoadSkinDetailTask(long skinVersionId) {
			super(SkinMgrDetailActivity.this, 0);
			this.skinVersionId = skinVersionId;
		}
		
		@Override
		protected final void onPreLoad() {
			super.onPreLoad();
			lastError = null;
			showLoading();
		}
		
		@Override
		protected final Object loadData() {
			return fetchDetail();
		}
		
		@Override
		protected final void onDataLoaded(Object result) {
			SkinInfoDetail detail = (SkinInfoDetail)result;
			super.onDataLoaded(detail);
			
			// Success needs both no recorded error and a non-null detail; anything else shows the
			// error state.
			if (lastError == null && detail != null) {
				hideLoading();
				if (detailFragment != null) {
					detailFragment.setPager(viewPager);
					detailFragment.setDownloadInfoView(detailViews.root);
					detailFragment.showDetail(detail);
					
					authorLayout.setVisibility(View.VISIBLE);
					// The author and download count are appended directly after the label strings.
					authorText.setText(getString(R.string.author) + detail.skin_author);
					downloadsText.setText(getString(R.string.downloads) + detail.downloads);
				}
				
			} else {
				showError(lastError);
				showLoadingTextOnly(ResourceIds.string.loading_error);
			}
		}
		
		
		private SkinInfoDetail fetchDetail() {
			SkinInfoDetail detail = null;
			
			try {
				DeviceApi api = ServiceLocator.getDeviceApi();
				detail = api.getSkinDetail(skinVersionId);
			} catch (LinkusException e) {
				logger.w(e);
				lastError = e;
			} catch (Exception e) {
				logger.w(e);
				lastError = new LinkusException(-1000);
			}
			
			return detail;
		}
	}
	
	
	private void applySkinUpdate(SkinInfo skin) {
		// Null events and skins with a different skin_id are ignored; the match is on skin_id, not
		// skin_version_id.
		if (skin == null || skinInfo.skin_id != skin.skin_id) {
			return;
		}
		
		skinInfo = skinInfo.copy(skin);
		// Rebinding goes through postBind with the main-thread handler rather than bind.
		skinManager.postBind(handler, detailViews, skinInfo);
	}
	
	// Applies a download or install event to the shown skin.
	static void handleDownloadEvent(SkinMgrDetailActivity activity, Object event) {
		if (event instanceof DownloadInfo) {
			// A DownloadInfo is mapped to its skin through findSkinByDownload, and applySkinUpdate
			// drops a null result; other event types are ignored.
			activity.applySkinUpdate(activity.skinManager.findSkinByDownload((DownloadInfo) event));
		} else if (event instanceof SkinInfo) {
			activity.applySkinUpdate((SkinInfo) event);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Logs the x coordinate of every touch that reaches the activity before the default
		// handling runs.
		Log.e("Event", "SkinMgrDetailActivity event getX : "+event.getX());
		return super.onTouchEvent(event);
	}
	
}
