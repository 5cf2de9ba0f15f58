/*
 * Date strings: getDateTime passes through to MyUtil, and getDate formats the current moment with
 * a SimpleDateFormat pattern such as "yyyy-MM-dd".
 */
package com.soltevan.platform.util;

import com.soltevan.core.MyUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	public static String getDateTime() {
		return MyUtil.getDateTime();
	}

	/** 按 pattern 格式化的当前日期 */
	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
