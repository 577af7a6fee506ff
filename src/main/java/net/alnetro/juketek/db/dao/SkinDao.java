/*
 * Adds saving, lookups by id, by example and by device type, and default-skin selection on top of
 * the SkinInfo Dao, and parses the bundled skin_version.txt asset into SkinInfo objects. Example
 * lookups use ORMLite's queryForMatching, which ANDs together the probe object's non-default
 * fields. Deleting a skin submits a SkinChangeNotifier to TaskEngine, and that task walks the
 * listeners added through addListener. SQL errors are printed. Lookups then return null, -1 or an
 * empty list instead of throwing.
 */
package net.alnetro.juketek.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.db.AlnetroNetDatabaseHelper;
import net.alnetro.juketek.listener.OnSkinSelectedListener;
import net.alnetro.linkus.sdk.TaskEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORMLite access to the SkinInfo table plus a list of skin listeners. Each instance opens its own
 * AlnetroNetDatabaseHelper.
 */
public final class SkinDao {
	private AlnetroNetDatabaseHelper databaseHelper;
	private Dao<SkinInfo, Long> skinInfoDao;
	
	/**
	 * The helper and its Dao are opened here and held for the lifetime of this SkinDao.
	 */
	public SkinDao() {
		super();
		databaseHelper = new AlnetroNetDatabaseHelper(LinkusApplication.getInstance());
		skinInfoDao = databaseHelper.getDao(SkinInfo.class);
	}
	
	@Override
	protected final void finalize() throws Throwable {
		if (null != databaseHelper) {
			skinInfoDao = null;
			databaseHelper.close();
			databaseHelper = null;
		}
		
		super.finalize();
	}
	
	public final void saveSkinInfo(SkinInfo skinInfo) {
		try {
			// createOrUpdate inserts when the id is not yet in the table and updates the existing
			// row otherwise.
			skinInfoDao.createOrUpdate(skinInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first row matching the probe's non-default fields, or null when none match or
	 * the query fails.
	 */
	public final SkinInfo findMatchingSkin(SkinInfo skinInfo) {	
		try {
			List<SkinInfo> matchingList = skinInfoDao.queryForMatching(skinInfo);
			if (null != matchingList && matchingList.size() > 0) {
				return matchingList.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Null when no row has this id or the query fails.
	 */
	public final SkinInfo getSkinInfoById(long _id) {
		SkinInfo skinInfo = null;
		try {
			skinInfo = skinInfoDao.queryForId(_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return skinInfo;
	}
	
	/**
	 * The whole asset is joined into one string without line breaks before parsing, so the JSON
	 * may span lines. Each object needs skin_id, version, devicetype and skin_name. A missing key,
	 * read error or parse error ends the loop, and the skins built so far are returned.
	 */
	public static ArrayList<SkinInfo> loadSkinsFromAssets(Context context) {
	    ArrayList<SkinInfo> skinVersionList=new ArrayList<SkinInfo>() ;
	    try {
			InputStream fin = context.getAssets().open("skin_version.txt");
			if (null != fin) {
				InputStreamReader reader = new InputStreamReader(fin);
				BufferedReader bufReader = new BufferedReader(reader);
				StringBuffer buffer = new StringBuffer();
				String line = null;
				
				while ((line = bufReader.readLine()) != null) {
					buffer.append(line);
				}
				
				String jsonString = buffer.toString();
				JSONArray jsonArray = new JSONArray(jsonString);
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					
					if (null != jo) {
			    		SkinInfo skinInfo = new SkinInfo();  
			    		
			    		long skin_id = jo.getInt("skin_id");
			    		String downloadVersion = jo.getString("version");
			    		int device_type = jo.getInt("devicetype");
			    		
			    		skinInfo.device_type = device_type;
			    		skinInfo.skin_id = skin_id;
			    		skinInfo.downloadVersion = downloadVersion;
			    		// skin_md5 gets the skin id as text; for example, skin_id 5 gives "5".
			    		skinInfo.skin_md5 = String.valueOf(skin_id);
			    		skinInfo.skin_name = jo.getString("skin_name");
			    		
			    		skinVersionList.add(skinInfo);
			    		
			    		bufReader.close();
			    		reader.close();
			    		fin.close();
			    	} 
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    return skinVersionList;
	}
	
	/**
	 * The probe is a new SkinInfo with device_type set. Because queryForMatching skips default
	 * values, a deviceType of 0 adds no device_type condition. On error an empty list is returned.
	 */
	public final List<SkinInfo> getSkinsByDeviceType(int deviceType) {
		SkinInfo param = new SkinInfo();
		param.device_type = deviceType;
		List<SkinInfo> matchingList = null;
		try {
			matchingList = skinInfoDao.queryForMatching(param);
		} catch (SQLException e) {
			e.printStackTrace();
			matchingList = new ArrayList<SkinInfo>();
		}
		return matchingList;
	}
	
	// 返回标记为默认的皮肤，没有时返回最后一个
	public final SkinInfo getDefaultSkin(int deviceType) {
		SkinInfo param = new SkinInfo();
		param.device_type = deviceType;
		SkinInfo defaultSkin = null;
		try {
			List<SkinInfo> matchingList = skinInfoDao.queryForMatching(param);
			if (null != matchingList && !matchingList.isEmpty()) {
				Iterator<SkinInfo> iterator = matchingList.iterator();
				while (iterator.hasNext()) {
					defaultSkin = iterator.next();
					if (defaultSkin.isDefault) {
						return defaultSkin;
                    }
				}
				
				// Reached only when no row is flagged: for [A, B*, C] the loop returns B at once,
				// and for [A, C] this picks C.
				defaultSkin = matchingList.get(matchingList.size() - 1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			defaultSkin = null;
		}
		return defaultSkin;
	}
	
	public final int deleteSkinInfo(SkinInfo skinInfo) {
		// Holds the number of deleted rows from ORMLite, or -1 when the delete throws. Listeners
		// are not notified in that case.
		int result = -1;
		try {
			result = skinInfoDao.delete(skinInfo);
			TaskEngine.getInstance().submit(new SkinChangeNotifier(this, skinInfo));
		} catch (SQLException e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * Package-private so SkinChangeNotifier can iterate it; addListener keeps it free of null and
	 * duplicates.
	 */
	ArrayList<OnSkinSelectedListener> listeners = new ArrayList<OnSkinSelectedListener>();
	
	/**
	 * Clears isDefault on the skin rows of skinInfo's device type, then writes skinInfo. It becomes
	 * the one default of its type only if its isDefault is set. The table name is the class's simple name.
	 */
	public final void setDefaultSkin(SkinInfo skinInfo) {
		String tableName = SkinInfo.class.getSimpleName();
		try {
			// The clear runs before the update so the skin written next keeps its own isDefault.
			// If the update throws, the cleared rows stay cleared.
			skinInfoDao.executeRaw("update " + tableName + " set " + "isDefault=0 where device_type=?",
					String.valueOf(skinInfo.device_type));
			skinInfoDao.update(skinInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public final void addListener(OnSkinSelectedListener listener) {
		if (null != listener && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public final void removeListener(OnSkinSelectedListener listener) {
		if (null != listener && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
}
