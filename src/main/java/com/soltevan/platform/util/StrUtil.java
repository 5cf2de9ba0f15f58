/*
 * Wraps MyUtil.getUUID for string keys, like KeyGeneratorUtil.
 */
package com.soltevan.platform.util;

import com.soltevan.core.MyUtil;

/**
 * 字符串工具
 */
public class StrUtil {

	public static String getUUID() {
		return MyUtil.getUUID();
	}
}
