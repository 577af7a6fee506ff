/*
 * Wraps the device, skin and device-addition endpoints of the base server. Each call starts from
 * HttpManagerImpl's base parameters and builds a JSON body by string concatenation, org.json or
 * JsonUtils. It posts the body and parses the reply either with JsonUtils and the TypeToken
 * subclasses or with org.json. Returned icon, skin and snapshot URLs are then passed through
 * fillUrl. getDeviceTypes, getSkinList and getSkinDetail turn an empty or missing result into
 * LinkusException(-1004), and JSON failures in getInstalledLatestSkins and queryDeviceQrInfo
 * become -1003. Download counting is the one call handed to TaskEngine as a Runnable instead of
 * being sent inline.
 */
package net.alnetro.juketek.cloud.api;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Set;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.bean.DeviceType;
import net.alnetro.juketek.bean.QueryDeviceQrInfoParams;
import net.alnetro.juketek.bean.SkinInfo;
import net.alnetro.juketek.bean.SkinInfoDetail;
import net.alnetro.linkus.helper.JsonUtils;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.LinkusLogger;
import net.alnetro.linkus.sdk.TaskEngine;
import net.alnetro.linkus.sdk.http.HttpManagerImpl;
import net.alnetro.linkus.sdk.http.RequestParameters;
import net.alnetro.linkus.sdk.onboarding.DeviceQrInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApi extends ApiBase {
	/**
	 * These three URLs are fixed from baseUrl when DeviceApi loads.
	 */
	public static final String deviceUrl = baseUrl + "/device/";
	public static final String deviceSkinUrl = baseUrl + "/device_skin/";
	public static final String deviceAdditionUrl = baseUrl + "/deviceAdditionInfo/";

	/**
	 * Shared with DownloadCountTask, which logs its request failures here.
	 */
	static LinkusLogger logger = LinkusLogger.getLogger(DeviceApi.class.getName());

	/**
	 * 获得设备类型
	 */
	public final ArrayList<DeviceType> getDeviceTypes() throws LinkusException {
		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		String body = "{}";
		// In debug builds the body also carries status and apply_status set to "-1"; getSkinList
		// adds the same two fields.
		if (LinkusApplication.isDebug) {
			body = "{\"status\":\"-1\",\"apply_status\":\"-1\"}";
		}

		// 请求
		String jsonResp = HttpManagerImpl.getInstance().postJson(deviceUrl + "get_device_type_lists", requestParams,
				body, true);

		// The TypeToken subclass keeps the generic ArrayList<DeviceType> at runtime so the
		// elements are built as DeviceType; the DeviceApi passed in is only stored.
		Type type = new DeviceTypeListType(this).getType();
		ArrayList<DeviceType> deviceTypeList = (ArrayList<DeviceType>) JsonUtils.fromJsonType(jsonResp, type);
		// Both a null and an empty list become -1004, so a caller never receives an empty device
		// type list.
		if (deviceTypeList == null || deviceTypeList.isEmpty()) {
			throw new LinkusException(-1004);
		}

		for (DeviceType deviceType : deviceTypeList) {
			deviceType.device_icon = HttpManagerImpl.fillUrl(deviceType.device_icon);
		}

		return deviceTypeList;
	}

	/**
	 * 获得皮肤列表
	 */
	public final ArrayList<SkinInfo> getSkinList(int deviceType, boolean isCheckApiKey) throws LinkusException {
		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		// The device type goes out as a JSON string; 3 gives {"device_type":"3"}.
		String body = "{\"device_type\":\"" + deviceType + "\"}";
		if (LinkusApplication.isDebug) {
			body = "{\"device_type\":\"" + deviceType + "\",\"status\":\"-1\",\"apply_status\":\"-1\"}";
		}

		// 请求
		String jsonResp = HttpManagerImpl.getInstance().postJson(deviceSkinUrl + "get_device_skin_list", requestParams,
				body, isCheckApiKey);

		Type type = new SkinListType(this).getType();
		ArrayList<SkinInfo> skinInfoList = (ArrayList<SkinInfo>) JsonUtils.fromJsonType(jsonResp, type);
		if (skinInfoList == null || skinInfoList.isEmpty()) {
			throw new LinkusException(-1004);
		}

		// Both the icon and the skin download URL of every entry are passed through fillUrl.
		for (SkinInfo skinInfo : skinInfoList) {
			skinInfo.skin_icon = HttpManagerImpl.fillUrl(skinInfo.skin_icon);
			skinInfo.skin_url = HttpManagerImpl.fillUrl(skinInfo.skin_url);
		}

		return skinInfoList;
	}

	public final ArrayList<SkinInfo> getInstalledLatestSkins(Set<Long> skinMax) throws LinkusException {
		ArrayList<SkinInfo> skinInfoList = null;

		// An empty id set returns a fresh empty list without any request.
		if (skinMax.size() == 0) {
			skinInfoList = new ArrayList<SkinInfo>();
			return skinInfoList;
		}

		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		String body = "{}";
		try {
			JSONArray array = new JSONArray();
			// Ids go into a numeric JSON array in the Set's iteration order; ids 12 and 15 give
			// {"skin_id":[12,15]}.
			for (Long skinId : skinMax) {
				array.put(skinId);
			}
			JSONObject object = new JSONObject();
			object.put("skin_id", array);
			body = object.toString();
		} catch (JSONException e) {
			throw new LinkusException(-1003);
		}
		// 请求
		String jsonResp = HttpManagerImpl.getInstance().postJson(deviceSkinUrl + "get_installed_latest", requestParams,
				body, true);

		Type type = new InstalledSkinListType(this).getType();
		// Unlike getSkinList, an empty result is returned as it is rather than raising -1004.
		skinInfoList = (ArrayList<SkinInfo>) JsonUtils.fromJsonType(jsonResp, type);

		for (SkinInfo skinInfo : skinInfoList) {
			skinInfo.skin_icon = HttpManagerImpl.fillUrl(skinInfo.skin_icon);
			skinInfo.skin_url = HttpManagerImpl.fillUrl(skinInfo.skin_url);
		}

		return skinInfoList;
	}

	/**
	 * 获取皮肤详情
	 */
	public static SkinInfoDetail getSkinDetail(long skinVersionId) throws LinkusException {
		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		// The id is sent quoted, as a JSON string.
		String body = "{\"skin_version_id\":\"" + skinVersionId + "\"}";

		// 请求
		String jsonResp = HttpManagerImpl.getInstance().postJson(deviceSkinUrl + "get_device_skin_detail", requestParams,
				body, true);

		SkinInfoDetail skinInfoDetail = JsonUtils.fromJson(jsonResp, SkinInfoDetail.class);

		if (skinInfoDetail == null) {
			throw new LinkusException(-1004);
		}

		skinInfoDetail.skin_url = HttpManagerImpl.fillUrl(skinInfoDetail.skin_url);

		// A null or empty snapshot array is left unchanged; otherwise each element is replaced in
		// place by its fillUrl form.
		if (skinInfoDetail.skin_snapshots != null && skinInfoDetail.skin_snapshots.length != 0) {
			for (int i = 0; i < skinInfoDetail.skin_snapshots.length; i++) {
				skinInfoDetail.skin_snapshots[i] = HttpManagerImpl.fillUrl(skinInfoDetail.skin_snapshots[i]);
			}
		}
		return skinInfoDetail;
	}

	/**
	 * Returns at once; the count is posted later by DownloadCountTask, and its failures are only
	 * logged, never passed back to the caller.
	 */
	public final void reportDownload(long skinVersionId) {
		TaskEngine.getInstance().submit(new DownloadCountTask(this, skinVersionId));
	}

	public static boolean addDevice(String barcode, String jid, String rosterName, int deviceTypeId) throws LinkusException {
		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		// JSONObject.quote escapes and quotes the three strings so quotes inside them keep the
		// body valid JSON; the type id is sent as a quoted string.
		String body = "{\"dev_barcode\":" + JSONObject.quote(barcode) + ",\"dev_jid\":" + JSONObject.quote(jid)
				+ ",\"user_name\":" + JSONObject.quote(rosterName) + ",\"dev_type_id\":\"" + deviceTypeId + "\"}";

		// 请求
		HttpManagerImpl.getInstance().postJson(deviceAdditionUrl + "add", requestParams, body);


		// Returns true whenever postJson does not throw; the reply body is ignored.
		return true;
	}
	
	public static String getDeviceBarcode(String jid) throws LinkusException {
		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		String body = "{\"dev_jid\":" + JSONObject.quote(jid) + "}";

		// 请求
		String jsonResp = HttpManagerImpl.getInstance().postJson(deviceAdditionUrl + "get", requestParams, body, true);

		String barcode = null;
		try {
			// If the reply is not a JSON object or has no dev_barcode, the JSONException is
			// printed and null is returned.
			JSONObject json = new JSONObject(jsonResp);
			barcode = (String)json.get("dev_barcode");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return barcode;
	}
	
	/**
	 * 查询设备二维码颜色图形信息
	 */
	public static ArrayList<DeviceQrInfo> queryDeviceQrInfo(QueryDeviceQrInfoParams params) throws LinkusException {
		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		// The whole params bean is serialized as the body.
		String body = JsonUtils.toJson(params);
		// 请求
		String jsonResp = HttpManagerImpl.getInstance().postJson(deviceUrl + "status", requestParams, body);
		ArrayList<DeviceQrInfo> resp = new ArrayList<DeviceQrInfo>();
		try {
			// The reply must be a JSON array; each element is re-serialized and parsed by
			// DeviceQrInfo.parseWithJson, and any JSON failure discards the partial list and
			// raises -1003.
			JSONArray array = new JSONArray(jsonResp);
			JSONObject object;
			for (int i = 0; i < array.length(); i++) {
				object = array.getJSONObject(i);
				resp.add(DeviceQrInfo.parseWithJson(object.toString()));
			}
		} catch (JSONException e) {

			throw new LinkusException(-1003);
		}

		return resp;
	}
	

}
