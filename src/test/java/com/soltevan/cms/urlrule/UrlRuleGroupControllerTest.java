package com.soltevan.cms.urlrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.WebClient;

import org.junit.Test;

public class UrlRuleGroupControllerTest {

	@Test
	public void aNewGroupStartsWithTheDefaultRulesWhichAreEdited() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		assertTrue(admin.get("/myconsole/urlrulegroup").contains("URL 规则组"));
		JSONObject added = admin.json("/myconsole/urlrulegroup/saveOrUpdate2", "oper", "add", "urlRuleGroup.urlrulegroupid", "2",
				"urlRuleGroup.urlrulegroupname", "新闻规则");
		assertTrue(added.getBoolean("state"));
		String group = added.getString("keyid");
		JSONObject rules = admin.json("/myconsole/urlrule/getByPage?page=1&rows=10&sidx=UrlRuleName&urlruleGroupKeyID=" + group);
		assertEquals(6, rules.getIntValue("records"));
		JSONObject columnRule = rules.getJSONArray("rows").getJSONObject(0);
		assertEquals("columnRule", columnRule.getString("UrlRuleName"));
		assertEquals("/$R{ColumnID}/index.html", columnRule.getString("UrlRuleExp"));
		assertEquals("true", admin.post("/myconsole/urlrule/saveOrUpdate", "oper", "edit", "urlRule.keyid", columnRule.getString("KeyID"),
				"urlRule.urlruleexp", "/lm/$R{ColumnID}/index.html"));
		assertEquals("/lm/$R{ColumnID}/index.html", admin.json("/myconsole/urlrule/getByPage?page=1&rows=10&sidx=UrlRuleName&urlruleGroupKeyID="
				+ group).getJSONArray("rows").getJSONObject(0).getString("UrlRuleExp"));
		assertTrue(admin.json("/myconsole/urlrulegroup/saveOrUpdate2", "oper", "del", "keyid", group).getBoolean("state"));
		assertEquals(0, admin.json("/myconsole/urlrule/getByPage?page=1&rows=10&urlruleGroupKeyID=" + group).getIntValue("records"));
	}
}
