/* Stand-in for AndBase's AbRequestParams (not served by any registry), written from the app's calls: form / query parameters. */
package com.ab.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbRequestParams {

	private final Map<String, String> mParams = new LinkedHashMap<>();

	/** Sets key (replacing an earlier value); a null value leaves the key out. */
	public void put(String key, String value) {
		if (value != null) {
			mParams.put(key, value);
		}
	}

	/** The parameters UTF-8 url-encoded as key=value&... */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
