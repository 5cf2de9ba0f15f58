/*
 * Three independent tests that each log in afresh and post console forms. The first shows that a
 * content column's entry URL redirects to the add form while the column has no article, and to the
 * edit form once one exists. The second adds, edits, searches and deletes articles in the
 * site-wide grid. The third checks the static-queue grid and the row count that concurrent
 * addQueue calls leave behind.
 */
package com.soltevan.cms.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;
import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebQueue;

import org.junit.Test;

/** the content column's single article, the site-wide article grid and the web-queue grid */
public class ArticleScreensTest {

	@Test
	public void contentColumnOpensItsSingleArticle() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		// The columns and articles made below belong to the current site chosen here; the grid add
		// later posts no site id and still lands in hlwz.
		admin.post("/myconsole/site/changeCurrentSite", "ID", "hlwz");
		admin.post("/myconsole/column/saveOrUpdate", "oper", "add", "column.columnid", "jj", "column.columnname", "简介", "column.parentid", "0",
				"column.tstate", "启用", "column.urlrulegroupkeyid", "b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15", "column.columntype", "92236842a24f40469cf291ef94c29755");
		admin.get("/myconsole/content?columnid=jj");
		// An empty keyid with Oper=add means the column holds no article yet; after the release,
		// the same request carries jj1 and Oper=edit.
		assertTrue(admin.location.endsWith("/myconsole/webinfo/initWebInfo?columnID=jj&keyid=&Oper=add"));
		admin.post("/myconsole/webinfo/release", "Oper", "add", "web.KeyID", "jj1", "web.ContentID", "jj1", "web.ColumnID", "jj", "web.SiteID", "hlwz",
				"web.Title", "单位简介", "editorValue", "<p>简介</p>");
		admin.get("/myconsole/content?columnid=jj");
		assertTrue(admin.location.endsWith("/myconsole/webinfo/initWebInfo?columnID=jj&keyid=jj1&Oper=edit"));
	}

	@Test
	public void siteWideArticleGridByBox() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "hlwz");
		assertTrue(admin.get("/myconsole/infoManage").contains("finished:成品箱"));
		JSONObject added = admin.json("/myconsole/infoManage/saveOrUpdate2", "oper", "add", "web.title", "网格文章", "web.columnid", "jj",
				"web.tstate", "finished");
		assertTrue(added.getBoolean("state"));
		String keyid = added.getString("keyid");
		// The add form has no site field, so the site id comes from the session's current site.
		assertEquals("hlwz", Db.queryStr("select siteid from t_web where keyid=?", keyid));
		assertTrue(admin.json("/myconsole/infoManage/saveOrUpdate2", "oper", "edit", "web.keyid", keyid, "web.contentid", keyid, "web.title", "网格文章改")
				.getBoolean("state"));
		// A grid filter: state equals finished AND title contains 网格; it is URL-encoded into the
		// filters parameter, and only the renamed article is expected to match.
		String filter = "{\"groupOp\":\"AND\",\"rules\":[{\"field\":\"tstate\",\"op\":\"eq\",\"data\":\"finished\"},{\"field\":\"title\",\"op\":\"cn\",\"data\":\"网格\"}]}";
		JSONObject grid = admin.json("/myconsole/infoManage/getByPage?page=1&rows=10&_search=true&filters=" + java.net.URLEncoder.encode(filter, "UTF-8"));
		assertEquals(1, grid.getIntValue("records"));
		assertEquals("网格文章改", grid.getJSONArray("rows").getJSONObject(0).getString("Title"));
		assertTrue(admin.json("/myconsole/infoManage/saveOrUpdate2", "oper", "del", "keyid", keyid, "web.keyid", keyid, "web.contentid", keyid)
				.getBoolean("state"));
		// A grid delete moves the article to the dustbin state and keeps its row.
		assertEquals("dustbin", Db.queryStr("select tstate from t_web where keyid=?", keyid));
		// the delete form may post only the ids
		String other = admin.json("/myconsole/infoManage/saveOrUpdate2", "oper", "add", "web.title", "网格文章二", "web.columnid", "jj",
				"web.tstate", "finished").getString("keyid");
		// This delete posts only keyid, with none of the web.* fields, and must still succeed.
		assertTrue(admin.json("/myconsole/infoManage/saveOrUpdate2", "oper", "del", "keyid", other).getBoolean("state"));
		assertEquals("dustbin", Db.queryStr("select tstate from t_web where keyid=?", other));
	}

	@Test
	public void webQueueGrid() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		// Clears the queue so the counts below start from zero.
		Db.update("delete from t_webqueue");
		Db.update("insert into t_web(keyid, siteid, columnid, title) values('q1', 'gszz', 'tz', '排队的文章')");
		WebQueue.dao.addQueue(Web.dao.findById("q1"));
		assertTrue(admin.get("/myconsole/webQueueC").contains("静态化队列"));
		JSONObject grid = admin.json("/myconsole/webQueueC/getByPage?page=1&rows=10&sidx=QueueAttr");
		// One addQueue call for one article leaves three queue rows, and sorting by QueueAttr puts
		// the column entry first.
		assertEquals(3, grid.getIntValue("records"));
		assertEquals("column", grid.getJSONArray("rows").getJSONObject(0).getString("QueueAttr"));
		assertEquals("true", admin.post("/myconsole/webQueueC/saveOrUpdate", "oper", "del", "keyid",
				grid.getJSONArray("rows").getJSONObject(0).getString("KeyID")));
		// Deleting that first row leaves two.
		assertEquals(2, admin.json("/myconsole/webQueueC/getByPage?page=1&rows=10").getIntValue("records"));
		assertEquals("true", admin.post("/myconsole/webQueueC/saveOrUpdate", "oper", "add", "webQueue.QueueType", "static", "webQueue.AttrKeyID", "q2"));
		String added = Db.queryStr("select keyid from t_webqueue where attrkeyid='q2'");
		assertEquals("true", admin.post("/myconsole/webQueueC/saveOrUpdate", "oper", "edit", "webQueue.KeyID", added, "webQueue.QueueState", "done"));
		assertEquals("done", Db.queryStr("select queuestate from t_webqueue where keyid=?", added));
		Db.update("delete from t_webqueue");
		// Eight threads each queue the same article; at three rows per call the table must end
		// with 8 × 3 = 24 rows, so no concurrent call may be lost or merged.
		Thread[] releases = new Thread[8];
		for (int i = 0; i < releases.length; i++) {
			(releases[i] = new Thread(() -> WebQueue.dao.addQueue(Web.dao.findById("q1")))).start();
		}
		for (Thread release : releases) {
			// Each join waits at most ten seconds, so a hung thread cannot stall the test; a
			// thread still running then would show up as a short count.
			release.join(10000);
		}
		assertEquals(24, Db.queryLong("select count(*) from t_webqueue").intValue());
		Db.update("delete from t_webqueue");
	}
}
