/*
 * Hands out primary keys by delegating to MyUtil.getUUID, as Log does for keyid.
 */
package com.soltevan.platform.util;

import com.soltevan.core.MyUtil;

/**
 * 主键生成
 */
public class KeyGeneratorUtil {

	public static String getUUID() {
		return MyUtil.getUUID();
	}
}
