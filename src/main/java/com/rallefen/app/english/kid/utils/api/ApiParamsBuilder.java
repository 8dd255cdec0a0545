/*
 * Collects request parameters into a map by chained add calls; build returns that same live map
 * rather than a copy.
 */
package com.rallefen.app.english.kid.utils.api;

import java.util.HashMap;

public class ApiParamsBuilder {
	private HashMap<String, String> params;
	
	public ApiParamsBuilder() {
		params = new HashMap<String, String>();
	}
	
	public ApiParamsBuilder add(String key, String value) {
		params.put(key, value);
		return this;
	}
	
	public HashMap<String, String> build() {
		return params;
	}
}
