/*
 * Holds the server addresses shared by the API classes in this package, plus two request helpers.
 * buildRequestParameters produces a millisecond timestamp and an MD5 sign derived from it, and the
 * cloudUrl calls in MaintenanceApi and UserApi use it. fetchNewestApp posts the caller's current
 * version, code and package as JSON to the base server and returns the server's newest-version
 * record.
 */
package net.alnetro.juketek.cloud.api;

import net.alnetro.juketek.bean.ApkVersionInfo;
import net.alnetro.linkus.helper.JsonUtils;
import net.alnetro.linkus.helper.crypto.Md5Util;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.http.HttpManagerImpl;
import net.alnetro.linkus.sdk.http.RequestParameters;

public class ApiBase {
	/**
	 * Subclasses compute their static final URLs from this value when each class loads, so
	 * changing baseUrl later does not alter URLs already built.
	 */
	public static String baseUrl = HttpManagerImpl.BASE_URL;
	public static String cloudUrl = "http://ab.cloud.example";
	
	public static RequestParameters buildRequestParameters() throws LinkusException {

		// 获取时间戳
		long timestamp = System.currentTimeMillis();

		RequestParameters requestParams = new RequestParameters();
		requestParams.add("timestamp", timestamp);

		// 生成签名
		try {
			String secret = Md5Util.md5("YOUR_SIGN_SECRET");
			// The sign is the MD5 of the decimal timestamp followed by the MD5 of the secret; a
			// timestamp of 1000 gives md5("1000" + secretHash).
			String sign = Md5Util.md5(timestamp + secret);
			requestParams.add("sign", sign);
		} catch (Exception e) {
			// If hashing throws, the error is only printed and the parameters go out with the
			// timestamp but no sign.
			e.printStackTrace();
		}

		return requestParams;
	}
	
	/**
	 * 获取最新版本app信息(不必走cloud接口)
	 */
	public static ApkVersionInfo fetchNewestApp(String curVersionName, int curVersionCode,
	                                      String packageName) throws LinkusException {
		
		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();
		
		ApkVersionInfo apkVersionInfo = new ApkVersionInfo();
		apkVersionInfo.version_name = curVersionName;
		apkVersionInfo.version_code = curVersionCode;
		apkVersionInfo.package_name = packageName;

		String body = JsonUtils.toJson(apkVersionInfo);
		// 请求
		String jsonResp = HttpManagerImpl.getInstance().postJson(baseUrl + "/appversion/newestapp",
				requestParams, body, true);

		ApkVersionInfo appVersion = null;
		// An empty, "{}" or "[]" reply returns null without parsing.
		if (jsonResp == null || jsonResp.length() == 0 || "{}".equals(jsonResp) || "[]".equals(jsonResp)) {
			return appVersion;
		} else {
			appVersion = JsonUtils.fromJson(jsonResp, ApkVersionInfo.class);
		}

		// The app URL is passed through fillUrl before it is returned.
		appVersion.app_url = HttpManagerImpl.fillUrl(appVersion.app_url);

		return appVersion;
	}
}
