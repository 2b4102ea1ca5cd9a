package com.elvafen.iCorps;

import org.json.JSONObject;

/**
 * Static form of JSONParser's GET.
 */
public class JSONfunctions {

	/**
	 * The JSONObject that url answers, or null on failure.
	 */
	public static JSONObject getJSONfromURL(String url) {
		return new JSONParser().getJSONFromUrl(url);
	}
}
