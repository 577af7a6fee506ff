/*
 * A lazily created singleton that supplies the SDK's HTTP helpers. It builds the common
 * authentication parameters from the connection manager's session and converts between relative
 * paths and BASE_URL-prefixed URLs. It also unwraps server JSON replies into a result string or a
 * LinkusException. A reply may use an err/msg/result shape or a success/msg/obj shape, and
 * anything else is handed back unchanged.
 */
package net.alnetro.linkus.sdk.http;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.com.kenai.jbosh.s;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求管理器。
 * 
 */
public class HttpManagerImpl extends HttpManager {
	private static HttpManagerImpl instance;

	public synchronized static HttpManagerImpl getInstance() {
		if (instance == null) {
			instance = new HttpManagerImpl();
		}
		return instance;
	}

	private HttpManagerImpl() {
	}

	/**
	 * 获取通用参数列表。
	 * 
	 * @return RequestParameters 通用参数
	 * @throws LinkusException
	 */
	public static RequestParameters getBaseParamter() throws LinkusException {
		RequestParameters params = new RequestParameters();
		// All values come from the connection manager at call time, so the parameters reflect the
		// current session.
		params.add("token", ManagerFactory.getConnectionManager().getToken());
		params.add("username", ManagerFactory.getConnectionManager().getUid());
		// Read once, so the timestamp parameter and the value folded into sign are the same
		// number.
		long timestamp = ManagerFactory.getConnectionManager().getServerTimestamp();
		params.add("timestamp", timestamp);
		try {
			params.add("sign", s.a(timestamp + s.a(ManagerFactory.getConnectionManager().getPassword())));
		} catch (Exception e) {
			// If building sign fails, the parameters are still returned, just without a sign
			// entry.
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 组合url，BASE_URL + 第二路径
	 * 
	 * @param url
	 *            第二路径 或者 完整路径
	 * @return http完整url路径
	 */
	public static String fillUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			// A string that parses as a URL with a host is kept as is; a relative path such as
			// /api/x has no protocol, so new URL throws and BASE_URL is prepended. Null or empty
			// input is returned unchanged.
			try {
				// 如果是完整地址则直接使用
				URL u = new URL(url);
				if (null != u.getHost())
					return url;
			} catch (MalformedURLException e) {
			}
			url = BASE_URL + url;
		}
		return url;
	}

	/**
	 * 截取字符串，除去BASE_URL地址。
	 * 
	 * @param url
	 * @return 返回第二路径 或者原文
	 */
	public static String subBaseUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			// Removes every occurrence of BASE_URL, not only a leading one.
			return url.replace(BASE_URL, "");
		}
		return url;
	}

	@Override
	public String parseResult(String response) throws JSONException, LinkusException {
		String result = null;

		// Throws JSONException if the response is not a JSON object.
		JSONObject json = new JSONObject(response);

		// An empty object, a nonzero err or success false all throw; for example
		// {"err":0,"result":{"a":1}} returns the text {"a":1}, while err 0 without result returns
		// null.
		if (json.length() == 0) {
			throw new LinkusException(-1004);
		} else if (json.has("err")) { // 服务端返回的错误信息
			int err = json.getInt("err");
			if (err != 0) {
				throw new LinkusException(err, json.getString("msg"));
			} else if (json.has("result")) {
				result = json.get("result").toString();
			}
		} else if (json.has("success")) {
			if (!json.getBoolean("success")) {
				throw new LinkusException(-1000, json.optString("msg"));
			} else {
				Object o = json.opt("obj");
				// A successful reply without obj yields null rather than an empty string.
				result = (o != null ? o.toString() : null);
			}
		} else { // 原样返回
			result = response;
		}
		return result;
	}
}
