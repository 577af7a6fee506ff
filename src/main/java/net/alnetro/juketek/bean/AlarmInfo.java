/*
 * Holds one alarm or message record with its type, read flag, handling state and invite details.
 * Records compare and hash by _id alone, so two objects with the same _id count as equal whatever
 * their other fields hold. interceptMsgByLid uses RosterItemDB to read a device type out of a
 * sender LID.
 */
package net.alnetro.juketek.bean;

import java.io.Serializable;

import org.jivesoftware.smack.packet.RosterPacket;

public class AlarmInfo implements Serializable {
	private static final long serialVersionUID = -1538322412750494911L;
	public enum Type {
		SYSTEM, // 系统消息
		NORMAL, // 普通事件消息类型
		AUTH_INVITE, // 邀请授权类型
		AUTH_CANCEL, // 取消授权类型
		ALARM // 普通消息类型
	}

	public enum DisposeType {
		UNDISPOSED, ACCEPTED, REFUSED, CANCELED
	}

	public long _id;
	public long time;
	public String device_jid;
	public String text;
	public boolean read;
	public Type type;
	public DisposeType disposeType;
	public RosterPacket.Auth auth;
	public String invite_nickname;
	public String invite_uid;
	public String dev_nickname;

	public AlarmInfo(Type type) {
		this.type = type;
	}

	public AlarmInfo(long time, String device_jid, String text, boolean read, Type type) {
		this.time = time;
		this.device_jid = device_jid;
		this.text = text;
		this.read = read;
		this.type = type;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (_id ^ (_id >>> 32));
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AlarmInfo other = (AlarmInfo) obj;
		if (_id != other._id)
			return false;
		return true;
	}
	
	/**
	 * Returns false for the system sender, matched case-insensitively, and otherwise true when the
	 * parsed device type lies outside the supported range. An unparsable LID parses to 0, which is
	 * outside that range, so such messages are intercepted.
	 */
	public static boolean interceptMsgByLid(String fromLid) {
    	// 首先对LID进行判断是否系统消息，是则不拦截
    	if ("system@messages.example".equalsIgnoreCase(fromLid))
    		return false;
    	
    	// 根据LID判断是否为JukeTek设备
 		return !RosterItemDB.isAppSupportDevice(RosterItemDB.parseDevicetypeFromLid(fromLid));
    }
}
