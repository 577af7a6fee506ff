/*
 * Sends feedback, weather, dealer, after-sale and onboarding-log requests. Calls to baseUrl paths
 * use HttpManagerImpl's base parameters, while the dealer and after-sale calls to cloudUrl use
 * ApiBase.buildRequestParameters for a timestamp and sign. Feedback goes out as a multipart form
 * with an optional PNG part, and the other calls post JSON. getDealers gathers roster ids from the
 * local database, asks the cloud for their dealers, and folds rows that match an existing dealer
 * into one entry carrying all of their device ids.
 */
package net.alnetro.juketek.cloud.api;

import java.io.File;
import java.util.ArrayList;

import net.alnetro.juketek.bean.JingXiaoShangInfo;
import net.alnetro.juketek.bean.OnboardingResult;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.bean.ShangBaoServiceInfo;
import net.alnetro.juketek.bean.WeatherInfo;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.linkus.helper.JsonUtils;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.http.HttpManagerImpl;
import net.alnetro.linkus.sdk.http.RequestParameters;
import net.alnetro.linkus.sdk.manager.RosterManager;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MaintenanceApi extends ApiBase {
	/**
	 * Both URLs are fixed from baseUrl when MaintenanceApi loads.
	 */
	public static final String maintainUrl = baseUrl + "/wkMaintain/";
	public static final String onboardingLogUrl = baseUrl + "/onboardinglog/";

	public static boolean submitFeedback(String appName, String appVersion, String mobileModel, String mobileOs,
			String userName, String content, String email, File snapshot) throws LinkusException {

		RequestBody requestBody;

		// Form field names are sent exactly as written, including the capitalized AppName.
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("AppName", appName).addFormDataPart("appversion", appVersion)
				.addFormDataPart("mobilemodel", mobileModel)
				.addFormDataPart("mobileos", mobileOs).addFormDataPart("username", userName)
				.addFormDataPart("content", content).addFormDataPart("email", email);

		// The snapshot is optional; when given it is attached under its file name with the
		// image/png type, whatever its real format.
		if (snapshot != null)
			builder.addFormDataPart("snapshot", snapshot.getName(),
					RequestBody.create(MediaType.parse("image/png"), snapshot));

		requestBody = builder.build();
		// 设置httppost请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		// 请求
		HttpManagerImpl.getInstance().openUrl(maintainUrl + "add", "POST", requestParams, requestBody, false);

		return true;
	}

	/**
	 * 获取天气信息
	 */
	public static WeatherInfo getWeather(String city) throws LinkusException {
		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		String body = "{\"city\":" + JSONObject.quote(city) + "}";
		// 请求
		String jsonResp = HttpManagerImpl.getInstance().postJson(baseUrl + "/weather/get", requestParams, body);

		WeatherInfo info = null;
		// A null reply returns null, while a reply missing any field read with getString raises
		// -1003.
		if (jsonResp == null) {
			return info;
		} else {
			JSONObject json;
			try {
				json = new JSONObject(jsonResp);
				info = new WeatherInfo();
				info.currentCity = json.getString("currentCity");
				info.date = json.getString("date");
				info.pm25 = json.getString("pm25");
				JSONArray jsonArray = json.getJSONArray("weather_data");
				ArrayList<WeatherInfo.DayWeather> datas = new ArrayList<WeatherInfo.DayWeather>();
				// Each weather_data entry becomes one DayWeather, kept in reply order.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					WeatherInfo.DayWeather day = new WeatherInfo.DayWeather();
					day.week = obj.getString("date");
					day.date = obj.getString("date");
					day.weather = obj.getString("weather");
					day.dayPictureUrl = obj.getString("dayPictureUrl");
					day.nightPictureUrl = obj.getString("nightPictureUrl");
					day.temperature = obj.getString("temperature");
					datas.add(day);
				}
				info.weather_data = datas;
			} catch (JSONException e) {
				throw new LinkusException(-1003);
			}
		}
		return info;
	}

	/**
	 * 获取经销商信息
	 */
	public static ArrayList<JingXiaoShangInfo> getDealers() {
		JSONObject jsonObject = new JSONObject();

		// 把所有省侠的jid放到请求参数集合里面
		JSONArray array = new JSONArray();

		// 1 获取所有省侠的jid（挂名群上的好友）
		DaoProvider.getRosterDao();
		// Every roster item is read; each LID is reduced by RosterManager.parseUID and stored at
		// index i, so the array follows roster order.
		ArrayList<RosterItemDB> rosterList = RosterItemDao.getAllRosterItems();

		String jid; // 每个省侠的JID
		for (int i = 0; i < rosterList.size(); i++) {
			RosterItemDB rosterItemDB = rosterList.get(i);
			jid = rosterItemDB.LID;
			jid = RosterManager.parseUID(jid);
			try {
				array.put(i, jid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONArray centerArray;
		try {
			// The body takes the form {"device_id_list":[id, ...]}.
			jsonObject.put("device_id_list", array);
			String body = jsonObject.toString();
			// 设置请求参数
			RequestParameters requestParams = buildRequestParameters();
			// A failed request, a null reply or a reply that is not a JSON array all make the
			// method return null, so callers must handle null as well as an empty list.
			String jsonResp = HttpManagerImpl.getInstance().postJson(cloudUrl + "/wkDealer/get", requestParams, body,
					true);
			if (jsonResp == null) {
				return null;
			}
			centerArray = new JSONArray(jsonResp);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (LinkusException e) {
			e.printStackTrace();
			return null;
		}

		ArrayList<JingXiaoShangInfo> jingXiaoShangInfos = new ArrayList<JingXiaoShangInfo>();
		try {
			for (int i = 0; i < centerArray.length(); i++) {
				JSONObject json = centerArray.getJSONObject(i);
				JingXiaoShangInfo info = new JingXiaoShangInfo();
				info.name = json.getString("name");
				// A row whose fresh info, holding only the name, equals an existing entry reuses
				// that entry, so its phone, code and address come from the first such row and only
				// the device id is appended.
				if (jingXiaoShangInfos.contains(info)) {
					info = jingXiaoShangInfos.get(jingXiaoShangInfos.indexOf(info));
				} else {
					info.phone = json.getString("phone");
					info.code = json.getString("code");
					info.address = json.getString("address");
					// These fields are optional and become "" when absent; name, phone, code,
					// address and device_id are required.
					info.brandName = json.optString("brandName");
					info.adText = json.optString("adText");
					info.specialService = json.optString("specialService");
					info.referralLink = json.optString("referralLink");
					jingXiaoShangInfos.add(info);
				}
				info.deviceIds.add(json.getString("device_id"));
			}
		} catch (JSONException e) {
			// A malformed row stops parsing, and the entries built so far are still returned.
			e.printStackTrace();
		}

		return jingXiaoShangInfos;
	}

	public static void addAfterSale(ShangBaoServiceInfo serviceInfo) throws LinkusException {
		// 设置请求参数
		RequestParameters requestParams = ApiBase.buildRequestParameters();

		// The whole bean is serialized and sent to cloudUrl with the timestamp and sign
		// parameters; the reply is ignored.
		String body = JsonUtils.toJson(serviceInfo);
		// 请求
		HttpManagerImpl.getInstance().postJson(cloudUrl + "/wkAftersale/add", requestParams, body);
	}

	/**
	 * 添加设备扫码后的调试日志
	 */
	public static void addOnboardingLog(OnboardingResult info) throws LinkusException {
		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		// The whole result bean is serialized; the reply is ignored and failures surface only as a
		// LinkusException.
		String body = JsonUtils.toJson(info);

		HttpManagerImpl.getInstance().postJson(onboardingLogUrl + "add", requestParams, body);

	}

}
