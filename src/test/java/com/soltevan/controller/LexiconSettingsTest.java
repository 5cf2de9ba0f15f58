/*
 * Switches the taboo lexicon flag on and off and reads its state back, opens the lexicon, security
 * and parameter pages, and checks the pinyin initials endpoint.
 */
package com.soltevan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltevan.WebClient;

import org.junit.Test;

public class LexiconSettingsTest {

	@Test
	public void eachLexiconIsSwitchedOnAndOff() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		String url = "/myconsole/dic_lexicalonflag";
		// The settings endpoint answers plain text, with the flag named through FieldName.
		assertEquals("设置成功！", admin.post(url + "/saveOrUpdate", "FieldName", "DIC_taboo_onflag", "FieldValue", "true"));
		assertTrue(admin.get(url).contains("DIC_taboo_onflag 当前 开启"));
		assertEquals("设置成功！", admin.post(url + "/saveOrUpdate", "FieldName", "DIC_taboo_onflag", "FieldValue", "false"));
		assertTrue(admin.get(url).contains("DIC_taboo_onflag 当前 关闭"));
	}

	@Test
	public void overviewSecurityAndParameterPagesOpen() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		assertTrue(admin.get("/myconsole/lexical").contains("词库管理"));
		assertTrue(admin.get("/myconsole/safe").contains("安全设置"));
		assertTrue(admin.get("/myconsole/parameter").contains("参数设置"));
	}

	@Test
	public void pinyinInitials() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		assertEquals("nrgl", admin.get("/myconsole/pinyin/getFirstSpell?chinese=%E5%86%85%E5%AE%B9%E7%AE%A1%E7%90%86"));
		// The letter and digit in the input come back unchanged after the initials.
		assertEquals("zgA1", admin.get("/myconsole/pinyin/getFirstSpell?chinese=%E4%B8%AD%E5%9B%BDA1"));
		// An empty input gives an empty reply.
		assertEquals("", admin.get("/myconsole/pinyin/getFirstSpell?chinese="));
	}
}
