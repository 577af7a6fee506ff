/*
 * Describes a device category with its name, icon and the onboarding modes it supports, listed as
 * codes that match the OnBoadingType constants. Equality and hashing use device_type only. The
 * static onBoradingSupport looks up a category through AccountManager from an extension string,
 * then asks the instance method.
 */
package net.alnetro.juketek.bean;

import android.text.TextUtils;

import java.io.Serializable;

import net.alnetro.juketek.util.AccountManager;

public class DeviceType implements Serializable {
	public static final int OnBoadingType_1 = 1;
	public static final int OnBoadingType_2 = 2;
	public static final int OnBoadingType_3 = 3;
	public static final int OnBoadingType_4 = 4;
	private static final long serialVersionUID = 3234237121345803572L;
	public int device_type;
	public String device_type_name;
	public String device_icon;
	public int[] onboarding;
	
	public DeviceType(int device_type) {
		super();
		this.device_type = device_type;
	}
	/**
	 * Scans onboarding linearly; a null array or no match gives false.
	 */
	public boolean onBoradingSupport(int onboarding_type) {
		if(onboarding!=null){
			for (int i = 0; i < onboarding.length; i++) {
				if(onboarding_type==onboarding[i]){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Reads the type from the second '_'-separated part of extension, so "x_4051" looks up 4051.
	 * An empty extension, a missing or non-numeric part, or an unknown type all give false,
	 * because exceptions are caught.
	 */
	public static boolean onBoradingSupport(String extension, int onboarding_type) {
		boolean onboardingSupport = false;
		if (!TextUtils.isEmpty(extension)) {
			String [] extensions = extension.split("_");
			try {
				DeviceType deviceType = AccountManager.getInstance().getDeviceType(Integer.valueOf(extensions[1]));
				if(deviceType != null) {
					onboardingSupport = deviceType.onBoradingSupport(onboarding_type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return onboardingSupport;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + device_type;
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
		DeviceType other = (DeviceType) obj;
		if (device_type != other.device_type)
			return false;
		return true;
	}
}
