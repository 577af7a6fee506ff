/*
 * Lets the user pick one installed skin for the device named by the device_lid extra. onCreate
 * reads that device's roster item, lists the installed skins of its device type and preselects the
 * skin stored on the roster item. Confirm, item clicks and the download-more link go to listener
 * classes that are given this activity. openSkinManager starts the skin list with request code 25,
 * and a RESULT_OK return for that code reloads the list and the selection in place.
 */
package net.alnetro.juketek.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.alnetro.juketek.R;
import net.alnetro.juketek.adapter.SkinChooseAdapter;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.db.dao.SkinDao;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.sdk.LinkusLogger;

/**
 * 换肤 — 选择皮肤页面。
 *
 */
public class SkinChooseActivity extends BaseActivity {
	
	private static LinkusLogger logger = LinkusLogger.getLogger(SkinChooseActivity.class.getSimpleName());
	
	/**
	 * Kept so the roster item can be read again when the skin manager returns.
	 */
	String deviceLid;
	
	RosterItemDao rosterDao;
	
	private SkinDao skinDao;
	
	RosterItemDB rosterItem;
	
	SkinChooseAdapter skinAdapter;
	
	private ArrayList<SkinInfo> skinList;
	
	private TextView downloadMoreView;
	
	ListView skinListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_skin_choose);
		
		deviceLid = getIntent().getStringExtra("device_lid");	
		
		skinDao = DaoProvider.getSkinDao();
		
		rosterDao = DaoProvider.getRosterDao();
		// The roster item must exist for this lid, because its devicetype and skinId are
		// dereferenced right after.
		rosterItem = RosterItemDao.getRosterItemByLid(deviceLid);
		// Must follow the skinDao and rosterItem assignments, since loadInstalledSkins reads both.
		skinList = loadInstalledSkins();		 
		skinAdapter = new SkinChooseAdapter(getApplicationContext(), skinList, skinDao.getSkinInfoById(rosterItem.skinId));
		
		initTitleBar();
		
		// Show title and right button.
		setTitleResource(R.string.choose_skin);
		setFunText(R.string.confirm);
		funcButton.setOnClickListener(new SkinChooseConfirmClickListener(this));
		
		downloadMoreView = (TextView) findViewById(R.id.download_more);
		downloadMoreView.setOnClickListener(new SkinChooseClickListener(this));
		
		skinListView = (ListView) findViewById(R.id.listview);
		skinListView.setAdapter(skinAdapter);
		skinListView.setOnItemClickListener(new SkinChooseItemClickListener(this));
	}
	
	private ArrayList<SkinInfo> loadInstalledSkins(){
		ArrayList<SkinInfo> skins = new ArrayList<SkinInfo>();
		
		// Keeps the DAO's order and drops skins that are not installed; a type with none installed
		// gives an empty list.
		List<SkinInfo> allSkins = skinDao.getSkinsByDeviceType(rosterItem.devicetype);
		for (SkinInfo skin : allSkins) {
			if (skin.isInstalled()) {
				skins.add(skin);
			}
		}
		
		return skins;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public final void onRetry() {
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only the request started by openSkinManager, code 25, ending in RESULT_OK, triggers a
	    // refresh.
	    if (resultCode != Activity.RESULT_OK || requestCode != 25) {
	    	return;
	    }
	    
	    // Refresh skin state and make the installed skin choosed.
	    skinList.clear();
	    skinList.addAll(loadInstalledSkins());
		// Reread so the preselected skin reflects the skinId stored now, not the one loaded in
		// onCreate.
		rosterItem = RosterItemDao.getRosterItemByLid(deviceLid);
	    skinAdapter.setSelectedSkin(skinDao.getSkinInfoById(rosterItem.skinId));
	    skinAdapter.notifyDataSetChanged();
    }
	
	protected final void openSkinManager() {
	    Intent intent = new Intent(this, SkinMgrListActivity.class);
	    // The extra carries the type that AccountManager resolves from the roster item's
	    // devicetype.
	    intent.putExtra("device_type", AccountManager.getInstance().getDeviceType(rosterItem.devicetype));
	    intent.putExtra("request_code", 25);
	    startActivityForResultWithAnim(intent, 25);
    }
}
