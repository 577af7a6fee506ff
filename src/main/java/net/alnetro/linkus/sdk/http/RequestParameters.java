/*
 * Holds query parameters in insertion order; adding a key again replaces its value, and a long is
 * sent as its decimal text.
 */
package net.alnetro.linkus.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，以URL查询参数发送。
 * 
 */
public class RequestParameters {
	final Map<String, String> params = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		params.put(key, value);
	}

	public void add(String key, long value) {
		params.put(key, String.valueOf(value));
	}
}
