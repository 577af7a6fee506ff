package net.alnetro.juketek.cloud.api;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.alnetro.juketek.bean.SkinInfo;

final class SkinListType extends TypeToken<ArrayList<SkinInfo>> {
	
	final DeviceApi api;
	
	SkinListType(DeviceApi api) {
		super();
		this.api = api;
	}
}
