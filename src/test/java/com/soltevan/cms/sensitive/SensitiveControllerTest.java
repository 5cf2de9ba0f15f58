/*
 * Drives the taboo-word scan through the console over HTTP. The first test seeds dictionary and
 * article rows straight through Db, runs the scan, and reads the hits back from the paged JSON
 * endpoint. The other two tests check that a user without the permissions gets 403, and that
 * moving a word rewrites the stored tree paths of everything below it. All three work on the same
 * database as the running application.
 */
package com.soltevan.cms.sensitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

public class SensitiveControllerTest {

	@Test
	public void articlesAreScannedForTabooWordsAndTheHitsReviewed() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		// Both words sit at root parent '0'. Article sw1 has a word in its title, sw3 has both
		// words in its content inside markup, and sw2 has neither.
		Db.update("insert into dic_taboo(KeyID, TName, ParentID) values('s1', '传销', '0'), ('s2', '假币', '0')");
		Db.update("insert into t_web(KeyID, Title, ContentID, ColumnName, SiteID, HtmlURL) values"
				+ "('sw1', '打击传销', 'sc1', '通知', 'gszz', '/tz/1.html'), ('sw2', '天气', 'sc2', '通知', 'gszz', '/tz/2.html'),"
				+ "('sw3', '提示', 'sc3', '通知', 'gszz', '/tz/3.html')");
		Db.update("insert into t_webcontent(KeyID, WebContent) values('sc1', '<p>内容</p>'), ('sc2', '<p>晴</p>'),"
				+ "('sc3', '<p>谨防<b>假币</b>和传销</p>')");
		assertTrue(admin.get("/myconsole/sensitive").contains("敏感信息检查"));
		// The read right after this call expects rows to be there, so the scan must be finished
		// when make returns.
		assertEquals("操作成功", admin.post("/myconsole/sensitive/make"));
		JSONArray rows = JSONObject.parseObject(admin.get("/myconsole/sensitive/getByPage?page=1&rows=10&sidx=keyid&sord=asc"))
				.getJSONArray("rows");
		// There are two hits: sw1 matches through its title and sw3 through content where the <b>
		// tags around a word still match. sw2 has no hit.
		assertEquals(2, rows.size());
		// The stored URL '/tz/1.html' of site 'gszz' comes back with the site ID in front.
		assertEquals("/gszz/tz/1.html", rows.getJSONObject(0).getString("HtmlURL"));
		assertEquals("传销\t", rows.getJSONObject(0).getString("TName"));
		// Each matched word is followed by a tab. The order follows the dictionary (s1 then s2),
		// not the order in the text, where 假币 comes first.
		assertEquals("传销\t假币\t", rows.getJSONObject(1).getString("TName"));
		assertEquals("公示专栏", rows.getJSONObject(1).getString("SITENAME"));
		// Hits are deleted by article keyid, so removing sw1 leaves only the sw3 row.
		admin.post("/myconsole/sensitive/saveOrUpdate", "oper", "del", "keyid", "sw1");
		assertEquals(1, Db.queryLong("select count(*) from t_sensitive").intValue());
		// The scan is also registered in the default Quartz scheduler under the job name
		// QuerySensitive.
		assertTrue(StdSchedulerFactory.getDefaultScheduler().checkExists(JobKey.jobKey("QuerySensitive")));
	}

	@Test
	public void aUserWithoutThePermissionsChangesNoTabooWordsOrHits() throws Exception {
		WebClient.base();
		// The insert is ignored on a duplicate key, so a rerun does not fail. The password is
		// stored as MySQL md5 of the plain text used to log in below.
		Db.update("insert ignore into t_user(keyid, userid, username, password) values('e0000000000000000000000000000023', 'clerk', '办事员', md5('clerk1'))");
		WebClient clerk = new WebClient().login("clerk", "clerk1");
		clerk.post("/myconsole/dic_taboo/saveOrUpdate", "oper", "add", "dIC_taboo.tname", "无权添加", "dIC_taboo.parentid", "0");
		assertEquals(403, clerk.status);
		// The keyid does not need to exist, because only the refused status is checked.
		clerk.post("/myconsole/sensitive/saveOrUpdate", "oper", "del", "keyid", "sh1");
		assertEquals(403, clerk.status);
		// Confirms that the refused add wrote no row.
		assertEquals(0, Db.queryLong("select count(*) from dic_taboo where tname='无权添加'").intValue());
	}

	@Test
	public void aMovedTabooWordTakesItsSubtreeAlongAndCannotGoUnderItself() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		// m1 > m2 > m3 form a chain and m4 is a second root. TreePath lists the ancestors from '0'
		// down to the node itself, and TreeLevel is its depth.
		Db.update("insert into dic_taboo(KeyID, TName, ParentID, TreePath, TreeLevel) values('m1', '树词甲', '0', '/0/m1/', 1),"
				+ "('m2', '树词乙', 'm1', '/0/m1/m2/', 2), ('m3', '树词丙', 'm2', '/0/m1/m2/m3/', 3), ('m4', '树词丁', '0', '/0/m4/', 1)");
		admin.post("/myconsole/dic_taboo/saveOrUpdate", "oper", "edit", "dIC_taboo.keyid", "m2", "dIC_taboo.tname", "树词乙", "dIC_taboo.parentid", "m4");
		// Moving m2 under m4 also rewrites its descendant: m3 goes from '/0/m1/m2/m3/' to
		// '/0/m4/m2/m3/'.
		assertEquals("/0/m4/m2/m3/", Db.queryStr("select TreePath from dic_taboo where KeyID='m3'"));
		// m3 is now below m4, so putting m4 under m3 would place it under its own descendant, and
		// the edit is refused.
		assertTrue(admin.post("/myconsole/dic_taboo/saveOrUpdate", "oper", "edit", "dIC_taboo.keyid", "m4", "dIC_taboo.tname", "树词丁",
				"dIC_taboo.parentid", "m3").contains("上级不合法"));
		// The literal string "null" as parent is stored as the root '0'.
		admin.post("/myconsole/dic_taboo/saveOrUpdate", "oper", "edit", "dIC_taboo.keyid", "m1", "dIC_taboo.tname", "树词甲", "dIC_taboo.parentid", "null");
		assertEquals("0", Db.queryStr("select ParentID from dic_taboo where KeyID='m1'"));
		// m4 keeps parent '0' because the refused edit changed nothing.
		assertEquals("0", Db.queryStr("select ParentID from dic_taboo where KeyID='m4'"));
	}
}
