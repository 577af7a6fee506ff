/*
 * Stores a device's QR onboarding data together with hardware details such as manufacturer,
 * firmware and MAC, plus firmware upgrade status. QR data moves in and out through DeviceQrInfo,
 * and hardware details come in from the SDK DeviceInfo. Each direction copies plain field values.
 */
package net.alnetro.juketek.bean;

import java.io.Serializable;

import net.alnetro.linkus.sdk.bean.DeviceInfo;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

public class DeviceInfoDB implements Serializable {
	private static final long serialVersionUID = -5149104927003846036L;

	public String LID;// LID
	/** 硬品类ID */
	public int devicetype;
	/** 硬件ID */
	public String deviceid;
	/** 加密串 */
	public String password;
	/** 二维码 Url */
	public String qrcode;
	/** 拓展位 */
	public String extension;

	public String manufacturer;
	public String modelname;
	public String serialnumber;
	public String firmwareversion;
	public String mac_address;
	public String apssid;
	public String appass;
	public String connect_wifi_ssid;
	public String weixin_qr_code;// 绑定微信二维码
	public int upgradeStatus;//固件升级状态
	public int upgradeProgress;//固件升级进度

	public DeviceInfoDB() {
	}

	public DeviceInfoDB(String LID) {
		super();
		this.LID = LID;
	}

	/**
	 * Copies five QR fields; qrcode is not among them and keeps its value. deviceQrInfo must not
	 * be null.
	 */
	public void setDeviceQrInfo(DeviceQrInfo deviceQrInfo) {
		this.LID = deviceQrInfo.LID;// LID
		this.devicetype = deviceQrInfo.devicetype;// 硬品类ID 
		this.deviceid = deviceQrInfo.deviceid;// 硬件ID
		this.password = deviceQrInfo.password;// 加密串
		this.extension = deviceQrInfo.extension;// 拓展位
	}

	/**
	 * Builds a new DeviceQrInfo on each call from the same five fields that setDeviceQrInfo fills,
	 * so changing the result does not touch this object.
	 */
	public DeviceQrInfo getDeviceQrInfo() {
		DeviceQrInfo deviceQrInfo = new DeviceQrInfo();
		deviceQrInfo.LID = LID;// LID
		deviceQrInfo.devicetype = devicetype;// 硬品类ID 
		deviceQrInfo.deviceid = deviceid;// 硬件ID
		deviceQrInfo.password = password;// 加密串
		deviceQrInfo.extension = extension;// 拓展位
		return deviceQrInfo;
	}

	/**
	 * A null argument leaves every field unchanged. apssid, appass, qrcode and weixin_qr_code are
	 * never set here.
	 */
	public void setDeviceInfo(DeviceInfo deviceInfo) {
		if (deviceInfo != null) {
			this.manufacturer = deviceInfo.manufacturer;
			this.modelname = deviceInfo.modelname;
			this.serialnumber = deviceInfo.serialnumber;
			this.firmwareversion = deviceInfo.firmwareversion;
			this.mac_address = deviceInfo.mac_address;
			this.connect_wifi_ssid = deviceInfo.connect_wifi_ssid;
			upgradeStatus = deviceInfo.upgradeStatus;
			upgradeProgress = deviceInfo.upgradeProgress;
		}
	}
}
