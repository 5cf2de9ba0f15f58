/*
 * Reduces Chinese text to the initials of its pinyin, using pinyin4j.
 */
package com.soltevan.platform.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字拼音
 */
public class PinYinUtil {

	/** 每个汉字拼音的首字母(小写)，其他字符原样保留；null 为 "" */
	public static String getFirstSpell(String chinese) {
		StringBuilder sb = new StringBuilder();
		if (chinese == null) {
			return "";
		}
		// Lower case without tone marks, so the first character of a reading is a plain letter.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char c : chinese.toCharArray()) {
			try {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// Only the first reading of a character is used; characters with no reading, such
				// as digits and Latin letters, give null and are copied as is, so "中国A1" becomes
				// "zgA1".
				sb.append(pinyin == null || pinyin.length == 0 ? c : pinyin[0].charAt(0));
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}
}
