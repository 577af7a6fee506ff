/*
 * Wraps the user account endpoints. The register, register SMS, reset-password SMS and
 * reset-password calls pass null where the other calls pass parameters. Mobile change, its SMS and
 * password modification use HttpManagerImpl's base parameters. The two user_information calls on
 * cloudUrl use the timestamp and sign from buildRequestParameters. Bodies are beans serialized by
 * JsonUtils, except in getUserComfort, which writes its JSON by hand, and each boolean method
 * returns true whenever the request did not throw.
 */
package net.alnetro.juketek.cloud.api;

import net.alnetro.juketek.bean.ChangePhoneInfo;
import net.alnetro.juketek.bean.ModifyPasswordInfo;
import net.alnetro.juketek.bean.RegisterInfo;
import net.alnetro.juketek.bean.UserComfort;
import net.alnetro.linkus.helper.JsonUtils;
import net.alnetro.linkus.sdk.LinkusException;
import net.alnetro.linkus.sdk.http.HttpManagerImpl;
import net.alnetro.linkus.sdk.http.RequestParameters;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserApi extends ApiBase {

	/**
	 * Fixed from baseUrl when UserApi loads; the next URL is fixed from cloudUrl in the same way.
	 */
	public static final String userUrl = baseUrl + "/user/";
	public static final String userInfoUrl = cloudUrl + "/user_information/";

	/**
	 * 注册
	 */
	public static boolean register(RegisterInfo registerInfo) throws LinkusException {
		// The same RegisterInfo bean is the body for register, register_sms, resetpwd_sms and
		// reset_pwd, so which fields it needs filled depends on the endpoint.
		String body = JsonUtils.toJson(registerInfo);
		// 请求
		HttpManagerImpl.getInstance().postJson(userUrl + "register", null, body);
		// The reply is ignored; success means only that postJson did not throw.
		return true;
	}

	/**
	 * 注册短信验证码
	 */
	public static boolean requestRegisterSms(RegisterInfo registerInfo) throws LinkusException {
		String body = JsonUtils.toJson(registerInfo);
		// 请求
		HttpManagerImpl.getInstance().postJson(userUrl + "register_sms", null, body);
		return true;
	}

	/**
	 * 修改绑定手机短信验证码
	 */
	public static void requestChangeMobileSms(ChangePhoneInfo changePhoneInfo) throws LinkusException {
		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		// The whole ChangePhoneInfo bean is sent; changeMobile posts the same bean type to
		// changemobile.
		String body = JsonUtils.toJson(changePhoneInfo);
		// 请求
		HttpManagerImpl.getInstance().postJson(userUrl + "changemobile_sms", requestParams, body);
	}

	/**
	 * 忘记密码短信验证码
	 */
	public static boolean requestResetPwdSms(RegisterInfo registerInfo) throws LinkusException {
		String body = JsonUtils.toJson(registerInfo);
		// 请求
		HttpManagerImpl.getInstance().postJson(userUrl + "resetpwd_sms", null, body);
		return true;
	}

	/**
	 * 忘记密码
	 */
	public static boolean resetPassword(RegisterInfo registerInfo) throws LinkusException {
		String body = JsonUtils.toJson(registerInfo);
		// 请求
		HttpManagerImpl.getInstance().postJson(userUrl + "reset_pwd", null, body);
		return true;
	}

	/**
	 * 修改密码
	 */
	public static boolean modifyPassword(ModifyPasswordInfo modifyPasswordInfo) throws LinkusException {
		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		String body = JsonUtils.toJson(modifyPasswordInfo);
		// 请求
		HttpManagerImpl.getInstance().postJson(userUrl + "modify_pwd", requestParams, body);
		return true;
	}

	/**
	 * 修改绑定手机号
	 */
	public static void changeMobile(ChangePhoneInfo changePhoneInfo) throws LinkusException {
		// 设置请求参数
		RequestParameters requestParams = HttpManagerImpl.getBaseParamter();

		String body = JsonUtils.toJson(changePhoneInfo);
		// 请求
		HttpManagerImpl.getInstance().postJson(userUrl + "changemobile", requestParams, body);
	}

	/**
	 * 添加个人信息
	 */
	public static void addUserComfort(UserComfort info) throws LinkusException {
		String body = JsonUtils.toJson(info);
		// The signed parameters are built per call, so each request carries a fresh timestamp and
		// sign.
		RequestParameters requestParams = buildRequestParameters();
		HttpManagerImpl.getInstance().postJson(userInfoUrl + "add", requestParams, body);
	}

	/**
	 * 获取个人信息
	 */
	public static UserComfort getUserComfort(String userName) throws LinkusException {
		// JSONObject.quote escapes the user name so the hand-built body stays valid JSON.
		String body = "{\"user_name\":" + JSONObject.quote(userName) + "}";
		RequestParameters requestParams = buildRequestParameters();
		String jsonResp = HttpManagerImpl.getInstance().postJson(userInfoUrl + "get", requestParams, body);

		UserComfort info = new UserComfort();
		try {
			// All three fields are required; a missing field or a reply that is not an object
			// raises -1003, and no partly filled UserComfort is returned.
			JSONObject json = new JSONObject(jsonResp);
			info.address = json.getString("address");
			info.mobile = json.getString("mobile");
			info.name = json.getString("name");
		} catch (JSONException e) {
			throw new LinkusException(-1003);
		}
		return info;
	}

}
