/*
 * Drives the URL rule group console over HTTP: it creates a group, reads and edits the rules the
 * group starts with, then deletes the group. Between those steps it binds a copied column to the
 * group and compares the URLs that URLService builds for two columns sharing one column id. A
 * second test releases an article in a column that has no rule group and checks the stored
 * htmlurl.
 */
package com.soltevan.cms.urlrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;
import com.soltevan.model.Column;
import com.soltevan.service.URLService;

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
		// A new group starts with six rules, and with the listing sorted by UrlRuleName the test
		// expects columnRule in the first row.
		assertEquals(6, rules.getIntValue("records"));
		JSONObject columnRule = rules.getJSONArray("rows").getJSONObject(0);
		assertEquals("columnRule", columnRule.getString("UrlRuleName"));
		assertEquals("/$R{ColumnID}/index.html", columnRule.getString("UrlRuleExp"));
		// The rule edit endpoint answers the plain text "true", not JSON.
		assertEquals("true", admin.post("/myconsole/urlrule/saveOrUpdate", "oper", "edit", "urlRule.keyid", columnRule.getString("KeyID"),
				"urlRule.urlruleexp", "/lm/$R{ColumnID}/index.html"));
		assertEquals("/lm/$R{ColumnID}/index.html", admin.json("/myconsole/urlrule/getByPage?page=1&rows=10&sidx=UrlRuleName&urlruleGroupKeyID="
				+ group).getJSONArray("rows").getJSONObject(0).getString("UrlRuleExp"));
		// Copies the sfb column gwyxw into site gszz under key urcol and binds the copy to the new
		// group, so both columns share the column id gwyxw but use different rule groups.
		Db.update("insert into t_column(keyid, siteid, columnid, columnname, pclisttemplet, listtemplategroupid, urlrulegroupkeyid, tstate)"
				+ " select 'urcol', 'gszz', columnid, '公示的国务院新闻', pclisttemplet, listtemplategroupid, ?, tstate from t_column where siteid='sfb' and columnid='gwyxw'", group);
		// Worked case: the edited rule /lm/$R{ColumnID}/index.html with ColumnID gwyxw gives
		// /lm/gwyxw/index.html, while the sfb column keeps /gwyxw/index.html.
		String gszzURL = new URLService().getColumnURL(Column.dao.findById("urcol"));
		String sfbURL = new URLService().getColumnURL(Column.dao.findByColumnID("sfb", "gwyxw"));
		// The copied column is removed before the assertions run, so a failing check still leaves
		// no extra column behind.
		Db.update("delete from t_column where keyid='urcol'");
		assertEquals("/lm/gwyxw/index.html", gszzURL);
		assertEquals("/gwyxw/index.html", sfbURL);
		assertTrue(admin.json("/myconsole/urlrulegroup/saveOrUpdate2", "oper", "del", "keyid", group).getBoolean("state"));
		// Deleting the group also removes its rules, so the rule listing for its key reports zero
		// records.
		assertEquals(0, admin.json("/myconsole/urlrule/getByPage?page=1&rows=10&urlruleGroupKeyID=" + group).getIntValue("records"));
	}

	@Test
	public void anArticleIsReleasedInAColumnWithoutARuleGroup() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "sfb");
		// The copy leaves urlrulegroupkeyid unset, so the column has no rule group.
		Db.update("insert into t_column(keyid, siteid, columnid, columnname, pclisttemplet, listtemplategroupid, tstate)"
				+ " select 'urnone', siteid, 'urnone', '无规则栏目', pclisttemplet, listtemplategroupid, tstate from t_column where siteid='sfb' and columnid='gwyxw'");
		admin.post("/myconsole/webinfo/release", "Oper", "add", "web.KeyID", "ur1", "web.ContentID", "ur1", "web.ColumnID", "urnone",
				"web.SiteID", "sfb", "web.Title", "无规则栏目的文章", "editorValue", "<p>正文</p>");
		// Both values are read before the cleanup and asserted after it; the expected htmlurl is
		// the empty string, not null.
		String htmlurl = Db.queryStr("select htmlurl from t_web where keyid='ur1'");
		Db.update("delete from t_column where keyid='urnone'");
		Db.update("delete from t_web where keyid='ur1'");
		assertEquals("", htmlurl);
	}
}
