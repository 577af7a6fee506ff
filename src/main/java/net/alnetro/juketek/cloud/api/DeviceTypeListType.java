/*
 * Captures ArrayList<DeviceType> as a Gson TypeToken so getDeviceTypes can deserialize a typed
 * list.
 */
package net.alnetro.juketek.cloud.api;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.alnetro.juketek.bean.DeviceType;

final class DeviceTypeListType extends TypeToken<ArrayList<DeviceType>> {
	
	final DeviceApi api;
	
	DeviceTypeListType(DeviceApi api) {
		super();
		this.api = api;
	}
}
