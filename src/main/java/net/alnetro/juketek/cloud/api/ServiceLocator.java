/*
 * Lazily creates one instance of each API class on the first call and returns that same instance
 * afterwards. Most methods of these classes are static, so the instances chiefly serve DeviceApi's
 * instance methods such as getDeviceTypes and reportDownload.
 */
package net.alnetro.juketek.cloud.api;

public final class ServiceLocator {
	
	private static ApiBase apiBase;
	private static UserApi userApi;
	private static DeviceApi deviceApi;

	private static MaintenanceApi maintenanceApi;

	public static ApiBase getApiBase() {
		if (apiBase == null) {
			apiBase = new ApiBase();
		}
		return apiBase;
	}
	
	public static UserApi getUserApi() {
		if (userApi == null) {
			userApi = new UserApi();
		}
		return userApi;
	}
	
	public static DeviceApi getDeviceApi() {
		if(deviceApi == null){
			deviceApi = new DeviceApi();
		}
		return deviceApi;
	}

	public static MaintenanceApi getMaintenanceApi() {
		if(maintenanceApi == null){
			maintenanceApi = new MaintenanceApi();
		}
		return maintenanceApi;
	}
	

	

}
