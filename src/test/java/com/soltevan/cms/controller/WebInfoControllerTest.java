/*
 * Tests the article console for column xxgk of site sfb. Writing covers extension fields; further
 * tests cover state changes with the timed-release and expiry jobs, ordering, copy, move, quote,
 * relations and compounding, keyword search with an apostrophe, per-action permissions and
 * temporary copies. Before each test, the setup logs in, makes sfb the current site and creates
 * columns xxgk and xxgk2 once. Tests share one database, so each uses its own key prefix (a, b, c,
 * ap, d, pz) to keep its rows apart.
 */
package com.soltevan.cms.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.kit.PathKit;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;
import com.soltevan.job.EndWebInfo;
import com.soltevan.job.ReleaseWebInfo;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

/** articles of column xxgk (site sfb) */
public class WebInfoControllerTest {

	private final String url = "/myconsole/webinfo";

	/**
	 * A new admin session made before each test.
	 */
	private WebClient admin;

	@Before
	public void columnAndLogin() throws Exception {
		admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "sfb");
		// Both columns are created only when neither exists yet; the count covers both ids at
		// once.
		if (Db.queryLong("select count(*) from t_column where columnid in ('xxgk','xxgk2')") == 0) {
			for (String id : new String[] { "xxgk", "xxgk2" }) {
				admin.post("/myconsole/column/saveOrUpdate", "oper", "add", "column.columnid", id, "column.columnname", "信息公开" + id,
						"column.parentid", "0", "column.tstate", "启用", "column.urlrulegroupkeyid", "b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15",
						"column.columntype", "c85cbd21562a4dc0a8eb31b5cb47e5e2");
			}
		}
	}

	/**
	 * Posts an add form to the given action, with keyid used for both KeyID and ContentID; save
	 * leaves a draft and release a finished article. The body carries an img tag, and any extra
	 * field pairs in more are appended after the base form.
	 */
	private JSONObject write(String action, String keyid, String title, String... more) throws Exception {
		String[] form = { "Oper", "add", "web.KeyID", keyid, "web.ContentID", keyid, "web.ColumnID", "xxgk", "web.ColumnName", "信息公开",
				"web.SiteID", "sfb", "web.Title", title, "editorValue", "<p>" + title + "的正文，请各单位认真学习。</p><img src='/a.jpg'>" };
		String[] all = java.util.Arrays.copyOf(form, form.length + more.length);
		System.arraycopy(more, 0, all, form.length, more.length);
		return admin.json(url + "/" + action, all);
	}

	private String state(String keyid) {
		return Db.queryStr("select tstate from t_web where keyid=?", keyid);
	}

	/**
	 * Page 1, up to 50 rows, of the given list action for xxgk, filtered by state.
	 */
	private JSONArray list(String action, String state) throws Exception {
		return admin.json(url + "/" + action + "?page=1&rows=50&columnID=xxgk&TState=" + state).getJSONArray("rows");
	}

	@Test
	public void articlesAreWrittenWithTheirExtensionFormAndReleased() throws Exception {
		// An extension model with one text field, wh, is attached to xxgk, so the add form renders
		// extendModelData.wh and saved values land in extendmodeldata.
		Db.update("insert into t_extendmodel(keyid, extendmodelname) values('wem', '公文')");
		Db.update("insert into t_extendfield(keyid, extendmodelid, extendfieldname, extendfielddesc, extendformtype) values('wef', 'wem', 'wh', '文号', 'text')");
		Db.update("update t_column set extendmodelid='wem' where columnid='xxgk'");
		// For this column, columnType answers with an empty body and a redirect to infoView.
		assertTrue(admin.get(url + "/columnType?columnid=xxgk").isEmpty());
		assertTrue(admin.location.endsWith("/myconsole/webinfo/infoView?columnid=xxgk"));
		assertTrue(admin.get(url + "/infoView?columnid=xxgk").contains("/sfb/xxgk/index.html"));
		assertTrue(admin.get(url + "/initWebInfo?columnID=xxgk&Oper=add").contains("name=\"extendModelData.wh\""));
		JSONObject draft = write("save", "a1", "关于安全生产的通知", "extendModelData.wh", "司发〔2026〕1号");
		assertEquals("信息新建成功！", draft.getString("message"));
		assertEquals("y", write("release", "a2", "关于防汛工作的通知", "extendModelData.wh", "司发〔2026〕2号").getString("status"));
		assertTrue(Db.queryStr("select extendmodeldata from t_web where keyid='a2'").contains("司发〔2026〕2号"));
		assertEquals("draft", state("a1"));
		assertEquals("finished", state("a2"));
		assertTrue(Db.queryStr("select extendmodeldata from t_web where keyid='a1'").contains("司发〔2026〕1号"));
		// hasimg is yes because the body written by write holds an img tag.
		assertEquals("yes", Db.queryStr("select hasimg from t_web where keyid='a1'"));
		assertTrue(admin.get(url + "/initWebInfo?columnID=xxgk&Oper=edit&keyid=a1").contains("value=\"司发〔2026〕1号\""));
		assertEquals("信息修改成功！", admin.json(url + "/save", "Oper", "edit", "web.KeyID", "a1", "web.Title", "关于安全生产的通知(修订)",
				"editorValue", "<p>修订</p>").getString("message"));
		JSONObject a1 = admin.json(url + "/getByPage?page=1&rows=50&columnID=xxgk&TState=draft").getJSONArray("rows").getJSONObject(0);
		String htmlurl = Db.queryStr("select htmlurl from t_web where keyid='a1'");
		// The stored path is the column, six digits, then a number with .html; the grid's url
		// prefixes it with the site id.
		assertTrue(htmlurl.matches("/xxgk/\\d{6}/\\d+\\.html"));
		assertEquals("/sfb" + htmlurl, a1.getString("url"));
		assertEquals("<p>修订</p>", Db.queryStr("select webcontent from t_webcontent where keyid='a1'"));
		// The returned web-root-relative path must name an image file that now exists.
		String pic = admin.post(url + "/titleMakePic", "Title", "防汛", "PicWidth", "200", "PicHeight", "80");
		assertTrue(new File(PathKit.getWebRootPath() + pic).isFile());
		// An empty keyids list reports n.
		assertEquals("n", admin.json(url + "/setWithdraw", "keyids", "").getString("status"));
	}

	@Test
	public void statesChangeAndTimedAndExpiredJobsRun() throws Exception {
		write("release", "b1", "第一篇");
		write("release", "b2", "第二篇");
		assertEquals("y", admin.json(url + "/setWithdraw", "keyids", "b1").getString("status"));
		assertEquals("withdraw", state("b1"));
		admin.json(url + "/setDraft", "keyids", "b1");
		assertEquals("draft", state("b1"));
		admin.json(url + "/timeRelease", "keyids", "b1");
		assertEquals("waitrelease", state("b1"));
		// The release job is run directly rather than by the scheduler; it moves a waitrelease
		// article to finished.
		new ReleaseWebInfo().execRelease();
		assertEquals("finished", state("b1"));

		// An end time long past makes the expiry job mark b2 as end.
		Db.update("update t_web set endtime='2000-01-01 00:00:00' where keyid='b2'");
		new EndWebInfo().execEnd();
		assertEquals("end", state("b2"));
		assertEquals("b2", list("getEndByPage", "end").getJSONObject(0).getString("KeyID"));
		assertTrue(admin.get(url + "/endInfoView?columnid=xxgk").contains("过期信息"));
		// Both jobs are registered under these names in the default Quartz scheduler.
		assertTrue(StdSchedulerFactory.getDefaultScheduler().checkExists(JobKey.jobKey("ReleaseWebInfo")));
		assertTrue(StdSchedulerFactory.getDefaultScheduler().checkExists(JobKey.jobKey("EndWebInfo")));

		admin.json(url + "/batchRelease", "keyids", "b2");
		assertEquals("finished", state("b2"));
		assertEquals("y", admin.json(url + "/deleteData", "keyid", "b1").getString("status"));
		assertEquals("dustbin", state("b1"));
		assertEquals("b1", list("getDustbinByPage", "dustbin").getJSONObject(0).getString("KeyID"));
		// An attachment row for b1, so the final delete is seen to remove attachments as well.
		Db.update("insert into t_webfile(keyid, webkeyid, realpath) values('b1file', 'b1', '/file/none.txt')");
		// finalDelete removes an article from the dustbin for good, and its message counts the
		// articles removed.
		assertTrue(admin.json(url + "/finalDelete", "keyids", "b1").getString("message").contains("共删除文章：1篇"));
		assertEquals(0, Db.queryLong("select count(*) from t_webfile where webkeyid='b1'").intValue());
		// Unlike the open-government screen, batchDelete here moves the article to the dustbin and
		// keeps its row.
		admin.json(url + "/batchDelete", "keyids", "b2");
		assertEquals("dustbin", state("b2"));
	}

	@Test
	public void articlesArePinnedSortedCopiedMovedQuotedRelatedAndCompounded() throws Exception {
		write("release", "c1", "甲");
		write("release", "c2", "乙");
		write("release", "c3", "丙");
		assertEquals("y", admin.json(url + "/setTop", "keyid", "c1", "columnid", "xxgk").getString("status"));
		// The pinned article heads the finished list.
		assertEquals("c1", list("getByPage", "finished").getJSONObject(0).getString("KeyID"));
		admin.json(url + "/cancelTop", "keyids", "c1");
		// an article of another column sorted between c1 and c2 is no neighbour: c3 goes halfway between c1 and c2
		java.math.BigDecimal c1 = Db.queryBigDecimal("select sortid from t_web where keyid='c1'");
		java.math.BigDecimal c2 = Db.queryBigDecimal("select sortid from t_web where keyid='c2'");
		// c9 sits 0.25 below c1's sortid in column xxgk2, so it falls between c1 and c2 in sort
		// order.
		Db.update("insert into t_web(keyid, siteid, columnid, title, sortid) values('c9', 'sfb', 'xxgk2', '丁', ?)", c1.subtract(new java.math.BigDecimal("0.25")));
		assertEquals("true", admin.post(url + "/sort", "KeyID", "c3", "ReferKeyID", "c1", "OptionType", "next"));
		Db.update("delete from t_web where keyid='c9'");
		// Example: with c1 at 10 and c2 at 8, c3 gets (10 + 8) / 2 = 9, and c9 at 9.75 is not
		// taken as a neighbour; compareTo ignores scale, so 9 and 9.0 compare equal.
		assertEquals(0, c1.add(c2).divide(new java.math.BigDecimal(2)).compareTo(Db.queryBigDecimal("select sortid from t_web where keyid='c3'")));
		JSONArray sorted = list("getByPage", "finished");
		// After the cancel and the sort, c3 and c1 are the last two rows of the list.
		assertEquals("c3", sorted.getJSONObject(sorted.size() - 2).getString("KeyID"));
		assertEquals("c1", sorted.getJSONObject(sorted.size() - 1).getString("KeyID"));

		// Copy makes a draft titled 甲 in xxgk2, quote adds a row there with infotype 引用, and move
		// changes c3's own column.
		assertEquals("y", admin.json(url + "/batchCopy", "keyid", "c1", "columnid", "xxgk2").getString("status"));
		assertEquals("y", admin.json(url + "/batchQuote", "keyid", "c2", "columnid", "xxgk2").getString("status"));
		assertEquals("y", admin.json(url + "/batchMove", "keyid", "c3", "columnid", "xxgk2").getString("status"));
		assertEquals("xxgk2", Db.queryStr("select columnid from t_web where keyid='c3'"));
		assertEquals(1, Db.queryLong("select count(*) from t_web where columnid='xxgk2' and infotype='引用' and title='乙'").intValue());
		assertEquals(1, Db.queryLong("select count(*) from t_web where columnid='xxgk2' and tstate='draft' and title='甲'").intValue());

		// The result is a comma-joined id list and is compared as a set, so its order does not
		// matter.
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("c2", "c3")), new java.util.HashSet<>(java.util.Arrays.asList(
				admin.json(url + "/getRelating", "KeyID", "c1", "keyids", "c2,c3").getString("relatinginfoid").split(","))));
		Db.update("update t_web set relatinginfoid='c2,c3' where keyid='c1'");
		assertEquals(2, admin.json(url + "/showRelatingInfoData?KeyID=c1&RelatingInfoID=c2,c3").getIntValue("records"));
		// Removing c2 from c2,c3 leaves c3; commas are stripped so the test does not depend on
		// where separators are left.
		assertEquals("c3", admin.json(url + "/deleteRelating", "KeyID", "c1", "keyids", "c2", "RelatingInfoID", "c2,c3").getString("relatinginfoid")
				.replace(",", ""));
		// A key with no saved article still reports status y.
		assertEquals("y", admin.json(url + "/deleteRelating", "KeyID", "unsaved", "keyids", "c2", "RelatingInfoID", "c2,c3").getString("status"));
		// Removing c2 must leave c22 in place, so ids are matched whole rather than as substrings.
		assertEquals("c22c3", admin.json(url + "/deleteRelating", "KeyID", "c1", "keyids", "c2", "RelatingInfoID", "c2,c22,c3").getString("relatinginfoid")
				.replace(",", ""));

		assertTrue(admin.get(url + "/compound?keyIDs=c1,c2").contains("value=\"乙\""));
		// Compounding marks c1 with state compound and records one t_webcompound row for it.
		assertEquals("ok", admin.post(url + "/compoundSave", "sourceKeyID", "c1", "targetTitle", "甲", "sortID", "1"));
		assertEquals("compound", state("c1"));
		assertEquals(1, Db.queryLong("select count(*) from t_webcompound where sourcekeyid='c1'").intValue());
	}

	@Test
	public void listsFindTitlesWithAnApostropheInTheCurrentSite() throws Exception {
		write("release", "ap1", "Women's Day 通知");
		admin.json(url + "/release", "Oper", "add", "web.KeyID", "ap2", "web.ContentID", "ap2", "web.ColumnID", "tz", "web.SiteID", "gszz",
				"web.Title", "Women's Day 公示", "editorValue", "<p>公示</p>");
		String kw = "&KeyWord=" + URLEncoder.encode("Women's", "UTF-8");
		// ap2 has the same title start but sits in site gszz, so only ap1 counts; the apostrophe
		// must pass through the search intact.
		assertEquals(1, admin.json(url + "/getByPage?page=1&rows=50&columnID=xxgk&TState=finished" + kw).getIntValue("records"));
		assertEquals(1, admin.json(url + "/getRelatingInfo?page=1&rows=50&KeyID=c1" + kw).getIntValue("records"));
		String filters = URLEncoder.encode("{\"groupOp\":\"AND\",\"rules\":[{\"field\":\"title\",\"op\":\"cn\",\"data\":\"Women\"}]}", "UTF-8");
		assertEquals(1, admin.json(url + "/getByPage?page=1&rows=50&columnID=xxgk&TState=finished&_search=true&filters=" + filters)
				.getIntValue("records"));
		// the grid's url column is no column of t_web: the list keeps its own order
		admin.get(url + "/getByPage?page=1&rows=50&columnID=xxgk&TState=finished&sidx=url&sord=asc");
		// Sorting by a grid column that is not a table column still answers 200.
		assertEquals(200, admin.status);

		// The temporary copy is saved under xxgk2, so the temp list is searched there.
		admin.json(url + "/tempSave", "web.KeyID", "ap1", "web.ColumnID", "xxgk2", "web.SiteID", "sfb", "web.Title", "Women's Day 改稿", "editorValue", "<p>改</p>");
		assertEquals(1, admin.json(url + "/getTempByPage?page=1&rows=10&columnID=xxgk2" + kw).getIntValue("records"));
		admin.json(url + "/deleteData", "keyid", "ap1");
		assertEquals(1, admin.json(url + "/getDustbinByPage?page=1&rows=10&columnID=xxgk" + kw).getIntValue("records"));
		// ap1 now sits in the dustbin, and the expired list holds none of the matching titles.
		assertEquals(0, admin.json(url + "/getEndByPage?page=1&rows=10&columnID=xxgk" + kw).getIntValue("records"));
	}

	@Test
	public void actionsAskForTheirOwnPermission() throws Exception {
		// A user whose role grants site sfb and only the dustbin-list menu: the list opens, while
		// submitting and compounding answer 403 and write nothing.
		String user = "e0000000000000000000000000000024";
		Db.update("insert into t_user(keyid, userid, username, password) values(?, 'binkeeper', '回收站管理员', md5('bin1'))", user);
		Db.update("insert into t_role(keyid, rolename) values('r24', '回收站')");
		Db.update("insert into t_user_role(userkeyid, roleid) values(?, 'r24')", user);
		Db.update("insert into t_role_perm(roleid, permid, permtype, siteid) values('r24', 'sfb', 'site', 'sfb')");
		Db.update("insert into t_role_perm(roleid, permid) select 'r24', keyid from t_menu where menuid='web.dustbin.dustbinlist'");
		WebClient keeper = new WebClient().login("binkeeper", "bin1");
		keeper.get(url + "/getDustbinByPage?page=1&rows=10&columnID=xxgk");
		assertEquals(200, keeper.status);
		keeper.post(url + "/process", "Oper", "add", "web.KeyID", "pz1", "web.ContentID", "pz1", "web.ColumnID", "xxgk", "web.SiteID", "sfb",
				"web.Title", "无权提交", "editorValue", "<p>无权</p>");
		assertEquals(403, keeper.status);
		// The refused submit left no article row.
		assertEquals(null, state("pz1"));
		keeper.get(url + "/compound?keyIDs=pz1");
		assertEquals(403, keeper.status);
		keeper.post(url + "/compoundSave", "sourceKeyID", "pz1", "targetTitle", "合", "sortID", "1");
		assertEquals(403, keeper.status);
	}

	@Test
	public void temporaryCopiesAreKeptAndRestored() throws Exception {
		write("release", "d1", "原稿");
		// tempSave answers ty and keeps the edit in temp_webcontent under the article's contentid,
		// leaving the article itself unchanged.
		assertEquals("ty", admin.json(url + "/tempSave", "web.KeyID", "d1", "web.ColumnID", "xxgk", "web.SiteID", "sfb", "web.Title", "改稿",
				"editorValue", "<p>临时</p>").getString("status"));
		String temp = Db.queryStr("select keyid from temp_webcontent where contentid='d1'");
		assertEquals(temp, admin.json(url + "/getTempByPage?page=1&rows=10&columnID=xxgk&siteID=sfb").getJSONArray("rows").getJSONObject(0)
				.getString("KeyID"));
		assertTrue(admin.get(url + "/doTempInfo?keyid=" + temp).contains("<p>临时</p>"));
		// Restoring the temporary copy writes its body into t_webcontent and sets the article back
		// to draft.
		assertEquals("y", admin.json(url + "/setTempInfo", "tempWebContent.KeyID", temp, "tempWebContent.ContentID", "d1", "editorValue", "<p>恢复</p>")
				.getString("status"));
		assertEquals("draft", state("d1"));
		assertEquals("<p>恢复</p>", Db.queryStr("select webcontent from t_webcontent where keyid='d1'"));
	}
}
