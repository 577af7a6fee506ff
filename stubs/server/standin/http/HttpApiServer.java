package standin.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.cloud.CloudState;
import standin.cloud.CloudState.Account;

/**
 * Stand-in for the cloud's HTTP API (not the real service): the endpoints that the app's
 * cloud.api classes and the SDK call, on 127.0.0.1. Replies use the envelope that
 * HttpManagerImpl.parseResult reads ({"err":0,"result":...} / {"err":N,"msg":...}); every answer
 * is computed from the state below, which holds what the app sent plus a small catalogue.
 * Wire details: README, "Wire formats".
 */
public final class HttpApiServer {
	/** The secret of ApiBase.buildRequestParameters' "cloud" sign. */
	static final String CLOUD_SECRET = "YOUR_SIGN_SECRET";

	/** SMS codes "sent" by register_sms, resetpwd_sms and changemobile_sms, by mobile number. */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	public final List<JSONObject> deviceTypes = new CopyOnWriteArrayList<>();
	/** One entry per skin version. */
	public final List<JSONObject> skins = new CopyOnWriteArrayList<>();
	public final List<JSONObject> firmware = new CopyOnWriteArrayList<>();
	public final List<JSONObject> apps = new CopyOnWriteArrayList<>();
	/** The dealer of each device, by the device's uid (the local part of its LID). */
	public final Map<String, JSONObject> dealers = new ConcurrentHashMap<>();
	public final Map<String, JSONObject> comfortInfo = new ConcurrentHashMap<>();
	public final Map<String, JSONObject> barcodes = new ConcurrentHashMap<>();
	/** Devices that joined a network and told the cloud so (what /device/status answers from). */
	public final List<JSONObject> joinedDevices = new CopyOnWriteArrayList<>();
	public final List<JSONObject> afterSales = new CopyOnWriteArrayList<>();
	public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
	public final List<JSONObject> onboardingLogs = new CopyOnWriteArrayList<>();

	private enum Auth { NONE, BASE, CLOUD }

	/** Returns the reply's "result", or null for none. */
	private interface Handler {
		Object handle(Call call) throws Exception;
	}

	private record Endpoint(Auth auth, Handler handler) {
	}

	/** One request: query parameters, the JSON body (or the raw bytes), the caller's account. */
	private static final class Call {
		final Map<String, String> query = new HashMap<>();
		byte[] raw;
		String contentType;
		JSONObject body;
		Account account;
	}

	/** An error answered in the envelope ({"err":code}) or, for HTTP codes, as the status. */
	private static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final CloudState state;
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private long nextId = 1;

	public HttpApiServer(CloudState state) {
		this.state = state;
		on("/user/register_sms", Auth.NONE, this::registerSms);
		on("/user/register", Auth.NONE, this::register);
		on("/user/resetpwd_sms", Auth.NONE, this::resetPwdSms);
		on("/user/reset_pwd", Auth.NONE, this::resetPwd);
		on("/user/changemobile_sms", Auth.BASE, this::changeMobileSms);
		on("/user/changemobile", Auth.BASE, this::changeMobile);
		on("/user/modify_pwd", Auth.BASE, this::modifyPwd);
		on("/user_information/add", Auth.CLOUD, c -> {
			comfortInfo.put(c.body.getString("user_name"), c.body);
			return null;
		});
		on("/user_information/get", Auth.CLOUD, this::getComfort);
		on("/appversion/newestapp", Auth.BASE, this::newestApp);
		on("/device/get_device_type_lists", Auth.BASE, c -> new JSONArray(deviceTypes));
		on("/device_skin/get_device_skin_list", Auth.BASE, this::skinList);
		on("/device_skin/get_installed_latest", Auth.BASE, this::installedLatest);
		on("/device_skin/get_device_skin_detail", Auth.BASE, c -> skinVersion(c.body.getLong("skin_version_id")));
		on("/device_skin/update_downloads", Auth.BASE, this::updateDownloads);
		on("/deviceAdditionInfo/add", Auth.BASE, c -> {
			barcodes.put(c.body.getString("dev_jid"), c.body);
			return null;
		});
		on("/deviceAdditionInfo/get", Auth.BASE, this::getBarcode);
		on("/device/status", Auth.BASE, this::deviceStatus);
		on("/firmware/check", Auth.BASE, this::firmwareCheck);
		on("/weather/get", Auth.BASE, c -> weather(c.body.getString("city")));
		on("/wkDealer/get", Auth.CLOUD, this::getDealers);
		on("/wkAftersale/add", Auth.CLOUD, c -> {
			afterSales.add(c.body);
			return null;
		});
		on("/wkMaintain/add", Auth.BASE, this::addFeedback);
		on("/onboardinglog/add", Auth.BASE, c -> {
			onboardingLogs.add(c.body);
			return null;
		});
		addDeviceType(4051, "壁挂炉", 1, 2, 3);
		addDeviceType(4052, "空调", 1, 2, 3);
		addSkin(4051, 1, "壁挂炉", "1.0.0", skinZip("壁挂炉", "1.0.0"));
		addSkin(4052, 2, "空调", "1.0.0", skinZip("空调", "1.0.0"));
	}

	private void on(String path, Auth auth, Handler handler) {
		endpoints.put(path, new Endpoint(auth, handler));
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The absolute URL under which GET /files/ serves a stored file. */
	public String fileUrl(String name) {
		return "http://127.0.0.1:" + port() + "/files/" + name;
	}

	// ---- catalogue (what the cloud's operators upload; tests may add more) ----

	public synchronized JSONObject addDeviceType(int type, String name, int... onboarding) {
		JSONObject t = new JSONObject();
		try {
			t.put("device_type", type).put("device_type_name", name);
			JSONArray ways = new JSONArray();
			for (int way : onboarding) {
				ways.put(way);
			}
			t.put("onboarding", ways);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		deviceTypes.add(t);
		return t;
	}

	/** A new version of skin skinId; the zip is served at skin_url (relative, as fillUrl expects). */
	public synchronized JSONObject addSkin(int deviceType, long skinId, String name, String version, byte[] zip) {
		long versionId = nextId++;
		String file = "skin_" + skinId + "_" + version + ".zip";
		state.files.put(file, zip);
		JSONObject s = new JSONObject();
		try {
			s.put("skin_id", skinId).put("skin_version_id", versionId).put("device_type", deviceType)
					.put("skin_name", name).put("skin_version", version).put("skin_md5", md5(zip))
					.put("skin_size", zip.length).put("skin_url", "/files/" + file).put("langs", "zh;en")
					.put("downloads", 0).put("description", name + " " + version).put("skin_author", "standin")
					.put("skin_snapshots", new JSONArray()).put("last_modify", String.valueOf(System.currentTimeMillis()));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		skins.add(s);
		return s;
	}

	/** fileType as TR-069 Download names it, e.g. "1 Firmware Upgrade Image". */
	public synchronized JSONObject addFirmware(int deviceType, String version, String descript, String fileType,
			byte[] image) {
		String file = "fw_" + deviceType + "_" + version + ".bin";
		state.files.put(file, image);
		JSONObject f = new JSONObject();
		try {
			f.put("device_type", deviceType).put("version", version).put("descript", descript)
					.put("file", file).put("md5", md5(image)).put("file_type", fileType);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		firmware.add(f);
		return f;
	}

	public synchronized JSONObject addAppVersion(String packageName, String versionName, int versionCode,
			String description, int installControl, byte[] apk) {
		String file = packageName + "_" + versionCode + ".apk";
		state.files.put(file, apk);
		JSONObject a = new JSONObject();
		try {
			a.put("package_name", packageName).put("version_name", versionName).put("version_code", versionCode)
					.put("description", description).put("install_control", installControl)
					.put("app_url", "/files/" + file).put("app_md5", md5(apk));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		apps.add(a);
		return a;
	}

	/** Makes name the dealer of a device; brandName, adText... may be put on the result. */
	public synchronized JSONObject setDealer(String deviceUid, String name, String phone, String code, String address) {
		JSONObject d = new JSONObject();
		try {
			d.put("name", name).put("phone", phone).put("code", code).put("address", address);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		dealers.put(deviceUid, d);
		return d;
	}

	/**
	 * A device that was given the home network reports itself (the device stand-in calls this once
	 * it has joined). /device/status hands it to the app that onboarded it, matched by retrieve_md5
	 * or by MAC.
	 */
	public synchronized void deviceJoined(String lid, int deviceType, String deviceId, String password,
			String extension, String mac, String retrieveMd5) {
		JSONObject d = new JSONObject();
		try {
			d.put("LID", lid).put("devicetype", deviceType).put("deviceid", deviceId).put("password", password)
					.put("extension", extension).put("mac", mac).put("retrieve_md5", retrieveMd5)
					.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		joinedDevices.add(d);
		if (!state.devices.containsKey(lid)) state.addDevice(lid, deviceType, deviceId, password);
	}

	// ---- transport ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				byte[] data = state.files.get(path.substring("/files/".length()));
				send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
				return;
			}
			Endpoint endpoint = endpoints.get(path);
			if (endpoint == null) {
				send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Call call = new Call();
			call.raw = ex.getRequestBody().readAllBytes();
			call.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					call.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			JSONObject reply = new JSONObject();
			try {
				if (!call.contentType.startsWith("multipart/")) {
					try {
						call.body = new JSONObject(new String(call.raw, StandardCharsets.UTF_8));
					} catch (JSONException e) {
						throw new Fail(415, "body is not a JSON object");
					}
				}
				Object result;
				synchronized (this) {
					check(endpoint.auth(), call);
					result = endpoint.handler().handle(call);
				}
				reply.put("err", 0);
				if (result != null) {
					reply.put("result", result);
				}
			} catch (Fail f) {
				if (f.code > 0) {
					send(ex, f.code, "text/plain", f.getMessage().getBytes(StandardCharsets.UTF_8));
					return;
				}
				reply = new JSONObject().put("err", f.code).put("msg", f.getMessage());
			} catch (JSONException e) {
				reply = new JSONObject().put("err", -1003).put("msg", "bad request body: " + e.getMessage());
			} catch (Exception e) {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			ex.getResponseBody().write(data);
		}
	}

	/** Base parameters: the token of the named account and s.a(timestamp + s.a(password)); cloud: the shared secret. */
	private void check(Auth auth, Call call) throws Fail {
		String timestamp = call.query.get("timestamp");
		String sign = call.query.get("sign");
		if (auth == Auth.BASE) {
			call.account = state.checkToken(call.query.get("username"), call.query.get("token"));
			if (call.account == null) {
				throw new Fail(-1013, "token invalid");
			}
			if (sign == null || !sign.equalsIgnoreCase(md5(timestamp + md5(call.account.password)))) {
				throw new Fail(-1013, "sign invalid");
			}
		} else if (auth == Auth.CLOUD) {
			if (sign == null || !sign.equalsIgnoreCase(md5(timestamp + md5(CLOUD_SECRET)))) {
				throw new Fail(-1013, "sign invalid");
			}
		}
	}

	// ---- accounts ----

	private Object sendSms(String mobile) {
		smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
		return null;
	}

	private void checkSms(String mobile, String code) throws Fail {
		if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) {
			throw new Fail(-1011, "验证码错误");
		}
		smsCodes.remove(mobile);
	}

	private static String newPassword(JSONObject body, String key) throws Fail {
		String password = body.optString(key);
		if (password.isEmpty() || !password.equals(body.optString("re_password"))) {
			throw new Fail(-1011, "两次输入的密码不一致");
		}
		return password;
	}

	private Object registerSms(Call c) throws Fail {
		String mobile = c.body.optString("mobile");
		if (mobile.isEmpty() || state.findByMobile(mobile) != null) {
			throw new Fail(-1011, "手机号已注册");
		}
		return sendSms(mobile);
	}

	private Object register(Call c) throws Fail {
		String mobile = c.body.optString("mobile");
		String password = newPassword(c.body, "password");
		checkSms(mobile, c.body.optString("smscode", null));
		String uid = c.body.optString("uid");
		if (state.addAccount(uid.isEmpty() ? mobile : uid, password, mobile) == null) {
			throw new Fail(-1011, "账号已存在");
		}
		return null;
	}

	private Object resetPwdSms(Call c) throws Fail {
		String mobile = c.body.optString("mobile");
		if (mobile.isEmpty() || state.findByMobile(mobile) == null) {
			throw new Fail(-1011, "手机号未注册");
		}
		return sendSms(mobile);
	}

	private Object resetPwd(Call c) throws Fail {
		String mobile = c.body.optString("mobile");
		String password = newPassword(c.body, "password");
		Account a = state.findByMobile(mobile);
		if (a == null) {
			throw new Fail(-1011, "手机号未注册");
		}
		checkSms(mobile, c.body.optString("smscode", null));
		a.password = password;
		return null;
	}

	private Object changeMobileSms(Call c) throws Fail {
		String mobile = c.body.optString("new_mobile");
		if (mobile.isEmpty() || state.findByMobile(mobile) != null) {
			throw new Fail(-1011, "手机号已注册");
		}
		return sendSms(mobile);
	}

	private Object changeMobile(Call c) throws Fail {
		String mobile = c.body.optString("new_mobile");
		if (!c.account.password.equals(c.body.optString("password"))) {
			throw new Fail(-1007, "密码错误");
		}
		checkSms(mobile, c.body.optString("smscode", null));
		if (state.findByMobile(mobile) != null) {
			throw new Fail(-1011, "手机号已注册");
		}
		c.account.mobile = mobile;
		return null;
	}

	private Object modifyPwd(Call c) throws Fail {
		if (!c.account.password.equals(c.body.optString("old_password"))) {
			throw new Fail(-1007, "原密码错误");
		}
		c.account.password = newPassword(c.body, "new_password");
		return null;
	}

	private Object getComfort(Call c) throws Exception {
		JSONObject info = comfortInfo.get(c.body.getString("user_name"));
		if (info == null) {
			throw new Fail(-1004, "no information");
		}
		return info;
	}

	// ---- apps, device types, skins, firmware ----

	private Object newestApp(Call c) throws JSONException {
		JSONObject newest = null;
		for (JSONObject a : apps) {
			if (a.getString("package_name").equals(c.body.optString("package_name"))
					&& a.getInt("version_code") > c.body.optInt("version_code")
					&& (newest == null || a.getInt("version_code") > newest.getInt("version_code"))) {
				newest = a;
			}
		}
		return newest != null ? newest : new JSONObject();
	}

	/** The latest version of skin skinId, or null. */
	private JSONObject latestSkin(long skinId) throws JSONException {
		JSONObject latest = null;
		for (JSONObject s : skins) {
			if (s.getLong("skin_id") == skinId
					&& (latest == null || s.getLong("skin_version_id") > latest.getLong("skin_version_id"))) {
				latest = s;
			}
		}
		return latest;
	}

	private Object skinList(Call c) throws JSONException {
		int type = c.body.getInt("device_type");
		JSONArray list = new JSONArray();
		List<Long> seen = new ArrayList<>();
		for (JSONObject s : skins) {
			if (s.getInt("device_type") == type && !seen.contains(s.getLong("skin_id"))) {
				seen.add(s.getLong("skin_id"));
				list.put(latestSkin(s.getLong("skin_id")));
			}
		}
		return list;
	}

	private Object installedLatest(Call c) throws JSONException {
		JSONArray ids = c.body.getJSONArray("skin_id");
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject latest = latestSkin(ids.getLong(i));
			if (latest != null) {
				list.put(latest);
			}
		}
		return list;
	}

	private JSONObject skinVersion(long versionId) throws Exception {
		for (JSONObject s : skins) {
			if (s.getLong("skin_version_id") == versionId) {
				return s;
			}
		}
		throw new Fail(-1004, "no such skin version");
	}

	private Object updateDownloads(Call c) throws Exception {
		JSONObject s = skinVersion(c.body.getLong("skin_version_id"));
		s.put("downloads", s.getLong("downloads") + 1);
		return null;
	}

	/** Compares dotted versions part by part by their digits ("1.10" > "1.9", "V2.0" > "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D", "")) : 0,
					i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D", "")) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** The images newer than the device's version, newest first. */
	private Object firmwareCheck(Call c) throws JSONException {
		int type = c.body.getInt("device_type");
		String version = c.body.getString("version");
		List<JSONObject> newer = new ArrayList<>();
		for (JSONObject f : firmware) {
			if (f.getInt("device_type") == type && compareVersions(f.getString("version"), version) > 0) {
				newer.add(f);
			}
		}
		newer.sort((p, q) -> compareVersions(q.optString("version"), p.optString("version")));
		JSONArray list = new JSONArray();
		for (JSONObject f : newer) {
			list.put(new JSONObject().put("version", f.get("version")).put("descript", f.get("descript"))
					.put("ftp_url", fileUrl(f.getString("file"))).put("md5", f.get("md5"))
					.put("file_type", f.get("file_type")));
		}
		return list;
	}

	// ---- devices ----

	private Object getBarcode(Call c) throws JSONException {
		JSONObject info = barcodes.get(c.body.getString("dev_jid"));
		JSONObject reply = new JSONObject();
		if (info != null && info.has("dev_barcode")) {
			reply.put("dev_barcode", info.getString("dev_barcode"));
		}
		return reply;
	}

	/** Devices that joined since onboarding_start whose retrieve_md5 or MAC matches. */
	private Object deviceStatus(Call c) throws JSONException {
		String md5 = c.body.optString("retrieve_md5");
		String mac = c.body.optString("mac");
		JSONArray list = new JSONArray();
		for (JSONObject d : joinedDevices) {
			if (d.getLong("time") >= c.body.optLong("onboarding_start")
					&& ((!md5.isEmpty() && md5.equalsIgnoreCase(d.optString("retrieve_md5")))
							|| (!mac.isEmpty() && mac.equalsIgnoreCase(d.optString("mac"))))) {
				list.put(new JSONObject().put("LID", d.get("LID")).put("devicetype", d.get("devicetype"))
						.put("deviceid", d.get("deviceid")).put("password", d.get("password"))
						.put("extension", d.opt("extension")));
			}
		}
		return list;
	}

	private Object getDealers(Call c) throws JSONException {
		JSONArray ids = c.body.getJSONArray("device_id_list");
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject dealer = dealers.get(ids.getString(i));
			if (dealer != null) {
				list.put(new JSONObject(dealer.toString()).put("device_id", ids.getString(i)));
			}
		}
		return list;
	}

	// ---- weather, feedback ----

	/** Weather in the Baidu-style form MaintenanceApi reads, derived from the city name alone. */
	static JSONObject weather(String city) throws JSONException {
		String[] kinds = { "晴", "多云", "阴", "小雨", "雷阵雨", "小雪" };
		String[] winds = { "微风", "北风3-4级", "南风3-4级", "东风微风" };
		String[] weekdays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		int h = city.hashCode() & 0x7fffffff;
		Calendar day = Calendar.getInstance();
		JSONArray days = new JSONArray();
		for (int i = 0; i < 4; i++) {
			int high = 5 + (h + 3 * i) % 25;
			int low = high - 4 - (h / 25 + i) % 6;
			String label = weekdays[day.get(Calendar.DAY_OF_WEEK) - 1];
			if (i == 0) {
				label += new SimpleDateFormat(" MM月dd日", Locale.CHINA).format(day.getTime()) + " (实时：" + (low + h % (high - low + 1)) + "℃)";
			}
			days.put(new JSONObject().put("date", label).put("dayPictureUrl", "").put("nightPictureUrl", "")
					.put("weather", kinds[(h / 7 + i) % kinds.length]).put("wind", winds[(h / 11 + i) % winds.length])
					.put("temperature", high + " ~ " + low + "℃"));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new JSONObject().put("currentCity", city)
				.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance().getTime()))
				.put("pm25", String.valueOf(10 + h % 300)).put("weather_data", days);
	}

	/** multipart/form-data: text fields are kept; the snapshot file is stored under /files/. */
	private Object addFeedback(Call c) throws Exception {
		int b = c.contentType.indexOf("boundary=");
		if (b < 0) {
			throw new Fail(415, "multipart body expected");
		}
		String boundary = "--" + c.contentType.substring(b + "boundary=".length()).replace("\"", "");
		String all = new String(c.raw, StandardCharsets.ISO_8859_1);
		JSONObject entry = new JSONObject();
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headEnd < 0 || name < 0 || name > headEnd) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			byte[] value = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			int file = part.indexOf("filename=\"");
			if (file >= 0 && file < headEnd) {
				String stored = "feedback_" + (feedback.size() + 1) + "_" + part.substring(file + 10, part.indexOf('"', file + 10));
				state.files.put(stored, value);
				entry.put(key, stored);
			} else {
				entry.put(key, new String(value, StandardCharsets.UTF_8));
			}
		}
		if (!entry.has("content")) {
			throw new Fail(-1011, "no content");
		}
		feedback.add(entry);
		return null;
	}

	// ---- helpers ----

	static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", x));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A skin package: index.html (the device page) and settings/index.html at its root. */
	static byte[] skinZip(String name, String version) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				for (String page : new String[] { "index.html", "settings/index.html" }) {
					zip.putNextEntry(new ZipEntry(page));
					zip.write(("<html><head><meta charset=\"utf-8\"></head><body><h3>" + name + " " + version
							+ "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
					zip.closeEntry();
				}
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
