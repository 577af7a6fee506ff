/*
 * Captures ArrayList<SkinInfo> as a Gson TypeToken so getInstalledLatestSkins can deserialize a
 * typed list.
 */
package net.alnetro.juketek.cloud.api;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.alnetro.juketek.bean.SkinInfo;

final class InstalledSkinListType extends TypeToken<ArrayList<SkinInfo>> {
	
	final DeviceApi api;
	
	InstalledSkinListType(DeviceApi api) {
		super();
		this.api = api;
	}
}
