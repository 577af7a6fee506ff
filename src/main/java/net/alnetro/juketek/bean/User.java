package net.alnetro.juketek.bean;

import android.text.TextUtils;

import java.io.Serializable;

import net.alnetro.linkus.sdk.bean.UserInfo;

/**
 * The account that logs in. Logout keeps the record with exitLogin set and the password and uid
 * cleared, so the login form can be filled in again.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	public String uid;
	public String username;
	public String password;
	public String JID;
	public String userBareAddress;
	public String serverAddress;
	public String nickname;
	public String mobile;
	public String avatarUrl;
	public boolean exitLogin;
	public int logoutErrorCode;
	public String logoutErrorMsg;

	public User() {
	}

	public User(String username, String jid, String uid) {
		this.username = username;
		this.JID = jid;
		this.uid = uid;
	}

	/**
	 * Both must hold: an empty uid ends the login even while exitLogin is still false.
	 */
	public boolean isLogined() {
		return !exitLogin && !TextUtils.isEmpty(uid);
	}

	/**
	 * Only the avatar, mobile and nickname are taken; the login fields stay as they are.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.avatarUrl = userInfo.avatarUrl;
		this.mobile = userInfo.mobile;
		this.nickname = userInfo.nickname;
	}

	/**
	 * The user as a roster entry, for showing the name and avatar like a device's.
	 */
	public RosterItemDB toRosterItemDB() {
		RosterItemDB rosterItem = new RosterItemDB(userBareAddress);
		rosterItem.name = nickname;
		rosterItem.avatarUrl = avatarUrl;
		rosterItem.setDisplayName();
		return rosterItem;
	}
}
