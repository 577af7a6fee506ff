/*
 * Records the outcome of a network-setup attempt: the mode, device and router identity, and the
 * error code and message. It also holds phone and app details that initSystemInfo fills from the
 * platform and the current user.
 */
package net.alnetro.juketek.bean;

import android.content.Context;
import android.os.Build;

import java.io.Serializable;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.linkus.helper.SystemHelper;

public class OnboardingResult implements Serializable {
	
	public static String ONBOARDING_MULTICAST = "组播";
	public static String ONBOARDING_BROADCAST = "广播";
	public static String ONBOARDING_DIRECT = "直连";
	
	public static String ERROR_CODE_SUCCESS = "0";
	public static String ERROR_CODE_TIMEOUT = "-1";

	public String onboarding;// 配网方式
	public String mobile;// 手机号
	public String uid;// JID
	public String dev_ssid;// 设备热点ssid
	public String dev_jid;// 设备LID
	public String phone_model;// 手机型号
	public String phone_os_version;// 手机版本
	public String app_name;
	public String app_version;
	public String err_code;// 错误码
	public String err_msg;// 错误信息
	public String router_ssid;// 路由器SSID
	public String router_mac;// 路由器MAC
	
	public OnboardingResult() {
	}
	
	/**
	 * LinkusApplication.getCurrentUser() must return non-null here. The remaining result fields
	 * are left for the caller to set.
	 */
	public void initSystemInfo(Context context) {
		this.app_name = SystemHelper.getAppLabel(context, context.getPackageName());
		this.app_version = SystemHelper.getAppVersionName(context, context.getPackageName());
		this.phone_model = Build.MODEL;
		this.phone_os_version = Build.VERSION.RELEASE;
		this.mobile = LinkusApplication.getCurrentUser().mobile;
		this.uid = LinkusApplication.getCurrentUser().uid;
	}
	
}
