/*
 * Builds the query that fetches a device's QR data from its MAC, device type, onboarding start
 * time and an MD5 over the phone's network details. parseFromSSID derives the type and MAC from a
 * hotspot name.
 */
package net.alnetro.juketek.bean;

import android.text.TextUtils;

import java.io.Serializable;

import net.alnetro.linkus.helper.crypto.Md5Util;

public class QueryDeviceQrInfoParams implements Serializable {
	public String mac;
	/** 硬品类ID */
	public int devicetype;
	public long onboarding_start;
	/** 手机获取ssid+手机ip字符串的md5加密密串 */
	public String retrieve_md5;
	
	/**
	 * Turns "aa:bb:cc" into "aa-bb-cc"; a null mac is left as is.
	 */
	public void formatMac() {
		if (mac != null)
			mac = mac.replace(":", "-");
	}
	
	/**
	 * If hashing throws, retrieve_md5 keeps its previous value.
	 */
	public void createRetrieveMd5(String oldSsid, String ip) {
		String str = "{\"bssid\":\"" + oldSsid
		            + "\",\"ip\":\"" + ip + "\"}";
		try {
			this.retrieve_md5 = Md5Util.md5(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从设备热点SSID（前缀_设备类型_MAC后六位）解析查询参数
	 * @param ssid
	 * @return
	 */
	public static QueryDeviceQrInfoParams parseFromSSID(String ssid) {
		// Returns null unless the SSID has exactly three parts and a numeric middle one. A third
		// part of any length other than six leaves mac null.
		QueryDeviceQrInfoParams params = null;
		
		// 数据转化前关于设备特征数据的准备
		if (!TextUtils.isEmpty(ssid)) {
			String [] ssids = ssid.split("_");// 首先根据_分隔
			if(ssids.length == 3){
				try {
					int deviceType = Integer.valueOf(ssids[1]);
					params = new QueryDeviceQrInfoParams();
					params.devicetype = deviceType;
					String mac = ssids[2];
					if (mac != null) {
						if (mac.length() == 6) {
							StringBuilder builder = new StringBuilder();
							for(int i = 0; i < mac.length(); i++) {
								// A dash goes before each pair, so "a1b2c3" becomes "-a1-b2-c3"
								// and, with the prefix added, "c4-cd-45-a1-b2-c3".
								if (i % 2 == 0) {
									builder.append("-");
								}
								builder.append(mac.charAt(i));
							}
							String prefix = "c4-cd-45";
							String rest = builder.toString();
							params.mac = prefix + rest;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return params;
	}
}
