/*
 * Extends the SDK roster entry with a local id, display name, sort key, skin, favorite flag and a
 * device's latest work-status strings. setDisplayName builds the sort key compareSpell, which
 * drives compareTo, so lists sort by the uppercased spelled form of their display names. Static
 * helpers classify device types by numeric range and read a type out of a LID. copy and
 * copyWorkStatus split field copying into identity and state halves.
 */
package net.alnetro.juketek.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.SpellConverter;
import net.alnetro.linkus.sdk.bean.RosterItem;
import net.alnetro.linkus.sdk.manager.ManagerFactory;
import net.alnetro.linkus.sdk.manager.PresenceManager;
import net.alnetro.linkus.sdk.manager.RosterManager;

import org.jivesoftware.smack.util.StringUtils;

public class RosterItemDB extends RosterItem implements Comparable<RosterItemDB> {
	private static final long serialVersionUID = 7688382301035188423L;
	public long _id;
	public String displayName;
	/**
	 * Uppercased spelled form of displayName, used as the sort key; it is '#' when that form is
	 * empty.
	 */
	public String compareSpell;
	public long skinId;
	
	public boolean favorite;

	/**
	 * Work-status strings start empty rather than null; only barcode starts null.
	 */
	public String reservationStart = "";
    public String power = "";
    public String mode = "";
    public String chargingStatus = "";
    public String batteryLife = "";
    public String barcode = null;

    public String jukepower = "";
    public String jukeworkmode = "";
    public String jukecurTemp = "";
    public String jukeHeatsta = "";
    public String jukeHeatPolicy = "";
    public String jukeMode = "";
    public String jukeQmode = "";


	
	/**
	 * Leaves displayName and compareSpell null, so setDisplayName or initForLocalDevice must run
	 * before the item is sorted.
	 */
	public RosterItemDB(String lid) {
		super(lid);
	}
	
	/**
	 * Copies the SDK entry's fields, then builds the display name and sort key. _id, skinId,
	 * favorite and the work status keep their defaults.
	 */
	public RosterItemDB(RosterItem rosterItem) {
		super(rosterItem.LID);
		this.groupNames.addAll(rosterItem.groupNames);
		this.devicetype = rosterItem.devicetype;
		this.name = rosterItem.name;
		this.avatarUrl = rosterItem.avatarUrl;
		this.itemType = rosterItem.itemType;
		this.itemStatus = rosterItem.itemStatus;
		this.presenceType = rosterItem.presenceType;
		this.presenceStatus = rosterItem.presenceStatus;
		this.auth = rosterItem.auth;
		this.setDisplayName();
	}

	
	/**
	 * Writes each group name followed by ';', so {"a","b"} gives "a;b;", which addGroupNames can
	 * read back.
	 */
	public String groupNamesToString() {
		StringBuilder builder = new StringBuilder();
		Iterator<String> iter = this.groupNames.iterator();
		while (iter.hasNext()) {
			builder.append(iter.next()).append(";");
		}
		return builder.toString();
	}
	
	/**
	 * Splitting "a;b;" yields "a" and "b" because String.split drops trailing empty strings. The
	 * names are added to those already present.
	 */
	public void addGroupNames(String groupNames) {
		if (groupNames == null || groupNames.length() == 0)
			return;
		
		String[] names = groupNames.split(";");
		if (names != null && names.length != 0){
			for (int i = 0; i < names.length; i++) {
				this.groupNames.add(names[i]);
			}
		}
	}
	
	public RosterItemDB initForLocalDevice(){
		this.setDisplayName();	
		SkinInfo skin = DaoProvider.getSkinDao().getDefaultSkin(this.devicetype);
		if(skin != null) {
			this.skinId = skin.skin_id;
		}
		this.auth = 2;
		return this;
	}
	
	/**
	 * 是否在线
	 */
	public boolean isOnline(){
		return PresenceManager.isAvailable(this);
	}

	/**
	 * True for a non-empty LID that is either stored in the roster table or known to the device
	 * manager as local.
	 */
	public boolean isExist() {
		if (this.LID == null || this.LID.length() == 0)
			return false;
		
		if (DaoProvider.getRosterDao().hasRosterItem(LID)/*查询是否有这个数据*/ || ManagerFactory.getDeviceManager().isLocalDevice(LID)/*是否是本地设备*/) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isAppSupportDevice() {
		return isJukeTekDevice();
	}
	
	public static boolean isAppSupportDevice(int devicetype) {
		return isJukeTekDevice(devicetype);
	}
	
	// true: jukeTek 通用设备；false: 其他设备；
	public boolean isJukeTekDevice() {
		return isJukeTekDevice(this.devicetype);
	}
	
	// true: jukeTek 通用设备；false: 其他设备；
	public static boolean isJukeTekDevice(int deviceType) {
		// Accepts 4050 through 4059 inclusive; isAppSupportDevice delegates here.
		return deviceType > 4049 && deviceType < 4060;
	}

	public boolean isSupportBoiler() {
		return this.devicetype == 4051;
	}

	public boolean isSupportAirConditioner() {
		return this.devicetype == 4052 || this.devicetype == 4053;
	}

	public static boolean isSlaveDevice(int deviceType) {
		return deviceType >= 60000;
	}

	/**
	 * Picks the visible name in this order: the item's own name, then the device type's name
	 * (skipped in debug builds), then the bare LID for BLE devices or StringUtils.parseName(LID)
	 * for others.
	 */
	public void setDisplayName() {
		if (!TextUtils.isEmpty(name)) {
			this.displayName = name;
		} else {
			if (!LinkusApplication.isDebug) {
				DeviceType deviceType = AccountManager.getInstance().getDeviceType(this.devicetype);
				if(null!=deviceType&&!TextUtils.isEmpty(deviceType.device_type_name)){
					this.displayName = deviceType.device_type_name;
				}else{
					if (this.isBLEDevice()) {
						this.displayName = this.LID;
					} else {
						this.displayName = StringUtils.parseName(this.LID);
					}
				}
			} else {
				if (this.isBLEDevice()) {
					this.displayName = this.LID;
				} else {
					this.displayName = StringUtils.parseName(this.LID);
				}
			}
		}
		
		ArrayList<SpellConverter.Token> spellList = SpellConverter.getInstance().tokenize(this.displayName);
		StringBuilder builder = new StringBuilder();
		if (spellList.size() > 0 ) {
			Iterator<SpellConverter.Token> iter = spellList.iterator();
			SpellConverter.Token spell = null;
			while (iter.hasNext()) {
				spell = iter.next();
				// 类型为2的片段使用转换后的拼写，其余保留原文
				if (2 == spell.type)
					builder.append(spell.target);
				else
					builder.append(spell.source);
			}
		} 
		// An empty spelled form becomes '#', so the sort key is never empty.
		this.compareSpell = builder.toString().toUpperCase();
		if (this.compareSpell == null || this.compareSpell.length() == 0) {
			this.compareSpell = "#";
		}
	}
	
	/**
	 * Plain String ordering of compareSpell; both items must already have a non-null compareSpell.
	 */
	@Override
	public int compareTo(RosterItemDB another) {
		return this.compareSpell.compareTo(another.compareSpell);
	}
	
	/**
	 * Copies identity, presence and display fields, including the prepared sort key, but not LID
	 * or work status. Group names are added to the existing ones instead of replacing them.
	 */
	public RosterItemDB copy(RosterItemDB rosterItem) {
		this._id = rosterItem._id;
		this.groupNames.addAll(rosterItem.groupNames);
		this.devicetype = rosterItem.devicetype;
		this.favorite = rosterItem.favorite;
		this.name = rosterItem.name;
		this.avatarUrl = rosterItem.avatarUrl;
		this.itemType = rosterItem.itemType;
		this.itemStatus = rosterItem.itemStatus;
		this.presenceType = rosterItem.presenceType;
		this.presenceStatus = rosterItem.presenceStatus;
		this.auth = rosterItem.auth;
		this.displayName = rosterItem.displayName;
		this.skinId = rosterItem.skinId;
		this.compareSpell = rosterItem.compareSpell;
		return this;
	}

	/**
	 * Copies only the work-status strings and pairs with copy to take over a whole item.
	 */
	public RosterItemDB copyWorkStatus(RosterItemDB rosterItem) {
		this.reservationStart = rosterItem.reservationStart;
		this.power = rosterItem.power;
		this.mode = rosterItem.mode;
		this.chargingStatus = rosterItem.chargingStatus;
		this.batteryLife = rosterItem.batteryLife;
		this.barcode = rosterItem.barcode;
		this.jukepower = rosterItem.jukepower;
		this.jukeworkmode = rosterItem.jukeworkmode;
		this.jukecurTemp = rosterItem.jukecurTemp;
		this.jukeHeatsta = rosterItem.jukeHeatsta;
		this.jukeHeatPolicy = rosterItem.jukeHeatPolicy;
		this.jukeMode = rosterItem.jukeMode;
		this.jukeQmode = rosterItem.jukeQmode;
		return this;
	}
	/**
	 * Reads the four characters at positions 5 to 8 of the 15-character uid that
	 * RosterManager.parseUID returns, so "abcde4051fghijk" gives 4051. Empty input, any other
	 * length or non-digits give 0.
	 */
	public static int parseDevicetypeFromLid(String jid) {
		int deviceType = 0;
		if (!TextUtils.isEmpty(jid)) {
			String uid = RosterManager.parseUID(jid);
			if(!TextUtils.isEmpty(uid) && uid.length() == 15){
				try {
					deviceType = Integer.valueOf(uid.substring(5,9));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return deviceType;
	}
}
