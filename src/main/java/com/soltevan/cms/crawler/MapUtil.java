/*
 * Wraps a map so get returns an empty string instead of null for missing or null-valued keys.
 */
package com.soltevan.cms.crawler;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理Map取值为空，缺失时返回空字符串
 */
public class MapUtil {
	Map<String, String> map = new HashMap<String, String>();

	public MapUtil(Map map) {
		this.map = map;
	}

	public String get(String key) {
		String val = map.get(key);
		if (val == null) {
			val = "";
		}
		return val;
	}

}
