/*
 * Walks one open-government document screen in site sfb through its whole life: writing as draft
 * or released, editing, grid order and search, manual sorting, withdraw, back to draft, batch
 * release, and two kinds of delete. State is read straight from t_gov after each step, so the
 * steps must run in this order. concat builds form arrays by appending extra field pairs to a
 * shared base.
 */
package com.soltevan.cms.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

public class GovControllerTest {

	private final String url = "/myconsole/gov";

	/**
	 * Returns null once the row is gone, which the delete checks below rely on.
	 */
	private String state(String keyid) {
		return Db.queryStr("select tstate from t_gov where keyid=?", keyid);
	}

	@Test
	public void openGovernmentDocumentsAreWrittenReleasedSortedAndDeleted() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "sfb");
		assertTrue(admin.get(url + "?columnid=gwyxw").contains("政务公开：司法部 / 国务院新闻"));
		assertTrue(admin.get(url + "/initWebInfo?columnID=gwyxw&Oper=add").contains("国务院新闻 的文件"));
		String[] doc = { "Oper", "add", "gov.ColumnID", "gwyxw", "gov.SiteID", "sfb", "editorValue", "<p>正文</p>" };
		// save creates the document as a draft, and release creates it already finished.
		assertEquals("信息新建成功！", admin.json(url + "/save", concat(doc, "gov.KeyID", "gov1", "gov.Title", "通知一")).getString("message"));
		assertEquals("信息发布成功！", admin.json(url + "/release", concat(doc, "gov.KeyID", "gov2", "gov.Title", "通知二")).getString("message"));
		assertEquals("draft", state("gov1"));
		assertEquals("finished", state("gov2"));
		assertEquals("信息修改成功！", admin.json(url + "/save", "Oper", "update", "gov.KeyID", "gov1", "gov.Title", "通知一改", "editorValue", "改")
				.getString("message"));
		assertTrue(admin.get(url + "/initWebInfo?columnID=gwyxw&Oper=update&keyid=gov1").contains("value=\"通知一改\""));

		JSONArray rows = admin.json(url + "/getByPage?columnID=gwyxw").getJSONArray("rows");
		// With no sort order given, the grid lists gov2 ahead of gov1; the sort call below turns
		// this around.
		assertEquals("gov2", rows.getJSONObject(0).getString("KeyID"));
		// the grid's search keeps to the site, column and state
		Db.update("insert into t_gov(keyid, siteid, columnid, title, tstate) values('gov9', 'gszz', 'tz', '通知九', 'finished')");
		String filters = java.net.URLEncoder.encode("{\"groupOp\":\"AND\",\"rules\":[{\"field\":\"title\",\"op\":\"cn\",\"data\":\"通知\"}]}", "UTF-8");
		rows = admin.json(url + "/getByPage?columnID=gwyxw&TState=finished&_search=true&filters=" + filters).getJSONArray("rows");
		// The extra row is removed before the assertions, so a failing assertion cannot leave it
		// behind for later runs.
		Db.update("delete from t_gov where keyid='gov9'");
		// gov9 also has 通知 in its title but is in another site and column, so only gov2 is left.
		assertEquals(1, rows.size());
		assertEquals("gov2", rows.getJSONObject(0).getString("KeyID"));
		// With an empty OptionType, moving gov2 against gov1 puts gov1 at the head of the grid.
		assertEquals("true", admin.post(url + "/sort", "KeyID", "gov2", "ReferKeyID", "gov1", "OptionType", ""));
		assertEquals("gov1", admin.json(url + "/getByPage?columnID=gwyxw").getJSONArray("rows").getJSONObject(0).getString("KeyID"));

		assertEquals("y", admin.json(url + "/setWithdraw", "keyids", "gov2").getString("status"));
		assertEquals("withdraw", state("gov2"));
		assertEquals("y", admin.json(url + "/setDraft", "keyids", "gov2").getString("status"));
		// keyids takes a comma-separated list; both documents end up finished.
		assertEquals("y", admin.json(url + "/batchRelease", "keyids", "gov1,gov2").getString("status"));
		assertEquals("finished", state("gov1"));
		assertEquals("y", admin.json(url + "/batchDelete", "keyids", "gov1").getString("status"));
		// batchDelete removes the row itself, so no state is left to read.
		assertEquals(null, state("gov1"));
		assertEquals("y", admin.json(url + "/deleteData", "keyid", "gov2").getString("status"));
		assertEquals(0, admin.json(url + "/getByPage?columnID=gwyxw").getIntValue("records"));
		// Deleting a key that no longer exists reports n.
		assertEquals("n", admin.json(url + "/deleteData", "keyid", "gov2").getString("status"));
	}

	/**
	 * copyOf pads a with nulls and arraycopy fills that tail with b; an 8-entry base plus 4 extras
	 * gives 12 entries.
	 */
	private static String[] concat(String[] a, String... b) {
		String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
