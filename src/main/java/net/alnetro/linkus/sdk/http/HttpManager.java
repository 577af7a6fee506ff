/*
 * Base for the cloud HTTP calls. openUrl adds the RequestParameters as query parameters, sends the
 * request on the shared OkHttpClient and hands the body of a 2xx answer to the subclass's
 * parseResult. Every HTTP, network and parse failure comes back as a LinkusException with a code.
 * Calling initOkHttpClient first gives the client its cache and custom TLS settings; until then a
 * plain client is used.
 */
package net.alnetro.linkus.sdk.http;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.util.Map;

import net.alnetro.linkus.sdk.LinkusException;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 网络请求基类：OkHttp发送请求，子类解析返回结果。
 * 
 */
public abstract class HttpManager {
	/** 服务器地址，ManagerFactory.setEnvironment 可替换。 */
	public static String BASE_URL = "http://api.service-one.example:8080";

	/**
	 * Content type of the body that postJson sends.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private OkHttpClient client = new OkHttpClient();

	protected HttpManager() {
	}

	/**
	 * 初始化OkHttp：缓存目录与大小，https 使用 SSLSocketFactoryCustom。
	 */
	public void initOkHttpClient(File cacheDir, long maxBytes) {
		// A GeneralSecurityException from the SSL setup is only printed; the client is still
		// built, with the cache and OkHttp's default TLS.
		OkHttpClient.Builder builder = new OkHttpClient.Builder().cache(new Cache(cacheDir, maxBytes));
		try {
			SSLSocketFactoryCustom ssl = SSLSocketFactoryCustom.getInstance();
			builder.sslSocketFactory(ssl.createSSLSocketFactory(), ssl.getDefaultX509TrustManager())
					.hostnameVerifier(ssl.createHostnameVerifier());
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		client = builder.build();
	}

	public String postJson(String url, RequestParameters params, String jsonBody) throws LinkusException {
		// Sends without the Check-Api-Key header.
		return postJson(url, params, jsonBody, false);
	}

	public String postJson(String url, RequestParameters params, String jsonBody, boolean checkApiKey)
			throws LinkusException {
		return openUrl(url, "POST", params, RequestBody.create(JSON, jsonBody), checkApiKey);
	}

	/**
	 * 发送请求，返回 parseResult 取出的结果。
	 * 
	 * @param checkApiKey
	 *            为真时以请求头 Check-Api-Key 要求服务端校验签名
	 */
	public String openUrl(String url, String method, RequestParameters params, RequestBody body,
			boolean checkApiKey) throws LinkusException {
		// Null for a malformed or non-http(s) URL, which is reported as -1002 like other I/O
		// failures.
		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl == null) {
			throw new LinkusException(-1002, "bad url: " + url);
		}
		HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
		if (params != null) {
			// Added in insertion order; addQueryParameter encodes each key and value.
			for (Map.Entry<String, String> param : params.params.entrySet()) {
				urlBuilder.addQueryParameter(param.getKey(), param.getValue());
			}
		}
		Request.Builder request = new Request.Builder().url(urlBuilder.build()).method(method, body);
		if (checkApiKey) {
			request.header("Check-Api-Key", "1");
		}
		// Blocks the calling thread; try-with-resources closes the response on every path.
		try (Response response = client.newCall(request.build()).execute()) {
			if (!response.isSuccessful()) {
				// A non-2xx answer uses the HTTP status as the code, for example 404, with its
				// reason phrase as the message.
				throw new LinkusException(response.code(), response.message());
			}
			return parseResult(response.body().string());
		} catch (SocketTimeoutException e) {
			throw new LinkusException(-1014, e.getMessage());
		} catch (ConnectException e) {
			throw new LinkusException(-1005, e.getMessage());
		} catch (IOException e) {
			throw new LinkusException(-1002, e.getMessage());
		} catch (JSONException e) {
			throw new LinkusException(-1003, e.getMessage());
		}
	}

	public abstract String parseResult(String response) throws JSONException, LinkusException;
}
