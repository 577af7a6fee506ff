/*
 * Creates one instance of each DAO class on first request and returns that same object afterwards.
 * The getters aren't synchronized, so concurrent first calls may each build an instance; the
 * AlarmInfoDao and DeviceInfoDao methods are all static, so either instance behaves the same.
 */
package net.alnetro.juketek.db.dao;

public final class DaoProvider {
	private static AlarmInfoDao alarmInfoDao;
	private static DeviceInfoDao deviceInfoDao;
	private static SkinDao skinDao;
	private static RosterItemDao rosterDao;
	
	public static AlarmInfoDao getAlarmInfoDao() {
		if (alarmInfoDao == null) {
			alarmInfoDao = new AlarmInfoDao();
		}
		return alarmInfoDao;
	}
	
	public static RosterItemDao getRosterDao() {
		if (rosterDao == null) {
			rosterDao = new RosterItemDao();
		}
		return rosterDao;
	}

	public static DeviceInfoDao getDeviceInfoDao() {
		if (deviceInfoDao == null) {
			deviceInfoDao = new DeviceInfoDao();
		}
		return deviceInfoDao;
	}
	
	public static SkinDao getSkinDao() {
		if (skinDao == null) {
			skinDao = new SkinDao();
		}
		return skinDao;
	}
}
