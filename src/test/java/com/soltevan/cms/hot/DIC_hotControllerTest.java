/*
 * Checks hot search words. Visitors record searched words per site and read them back as an object
 * that echoes a callback name. An administrator adds, edits, pins, deletes and batch-deletes
 * words, while a user without rights is refused with 403.
 */
package com.soltevan.cms.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

public class DIC_hotControllerTest {

	private final String url = "/myconsole/dic_hot";

	@Test
	public void visitorsRecordSearchedWordsAndReadTheHotWords() throws Exception {
		WebClient visitor = new WebClient();
		// The same word is recorded twice for hlwz and ends with SearchNum 1, while one call for
		// sfb leaves 0. The first call creates the row at 0, the second raises it to 1, and counts
		// are kept per site.
		visitor.get(url + "/saveOrUpdateHotWord?hotWord=%E7%96%AB%E8%8B%97&siteID=hlwz");
		visitor.get(url + "/saveOrUpdateHotWord?hotWord=%E7%96%AB%E8%8B%97&siteID=hlwz");
		visitor.get(url + "/saveOrUpdateHotWord?hotWord=%E5%85%AC%E4%BA%A4&siteID=hlwz");
		assertEquals(200, visitor.status);
		visitor.get(url + "/saveOrUpdateHotWord?hotWord=%E7%96%AB%E8%8B%97&siteID=sfb");
		assertEquals(1, Db.queryInt("select SearchNum from dic_hot where tname='疫苗' and siteid='hlwz'").intValue());
		assertEquals(0, Db.queryInt("select SearchNum from dic_hot where tname='疫苗' and siteid='sfb'").intValue());
		// The reply parses as plain JSON, with callback as one of its fields.
		JSONObject hot = JSONObject.parseObject(visitor.get(url + "/getHotWord?siteid=hlwz&callback=cb"));
		assertEquals("cb", hot.getString("callback"));
		assertTrue(hot.getJSONArray("Tname").contains("疫苗") && hot.getJSONArray("Tname").contains("公交"));
	}

	@Test
	public void consoleManagesHotWords() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		assertTrue(admin.get(url).contains("热门关键字"));
		assertEquals("true", admin.post(url + "/saveOrUpdate", "oper", "add", "dIC_hot.tname", "医保", "dIC_hot.tstate", "true"));
		assertEquals("true", admin.post(url + "/saveOrUpdate", "oper", "add", "dIC_hot.tname", "社保", "dIC_hot.tstate", "true"));
		String keyid = Db.queryStr("select keyid from dic_hot where tname='社保'");
		// The edit sends only the key and state, and the name must survive it, as the grid check
		// below shows.
		assertEquals("true", admin.post(url + "/saveOrUpdate", "oper", "edit", "dIC_hot.keyid", keyid, "dIC_hot.tstate", "false"));
		// Pinning by name puts the word first in the grid with a TopID smaller than the next
		// row's.
		assertEquals("置顶成功", admin.post(url + "/set", "hotWord", "社保"));
		JSONArray rows = JSONObject.parseObject(admin.get(url + "/getByPage?page=1&rows=50")).getJSONArray("rows");
		JSONObject top = rows.getJSONObject(0);
		assertEquals("社保", top.getString("TName"));
		assertEquals("false", top.getString("TState"));
		assertTrue(top.getIntValue("TopID") < rows.getJSONObject(1).getIntValue("TopID"));
		admin.post(url + "/saveOrUpdate", "oper", "del", "keyid", keyid);
		assertEquals(0, Db.queryLong("select count(*) from dic_hot where tname='社保'").intValue());
		assertEquals("true", admin.post(url + "/saveOrUpdate", "oper", "add", "dIC_hot.tname", "公积金", "dIC_hot.tstate", "true"));
		// group_concat joins both keys with commas, the form saveOrUpdate2 accepts for a multi-row
		// delete.
		String both = Db.queryStr("select group_concat(keyid) from dic_hot where tname in ('医保', '公积金')");
		Db.update("insert ignore into t_user(keyid, userid, username, password) values('e0000000000000000000000000000023', 'clerk', '办事员', md5('clerk1'))");
		WebClient clerk = new WebClient().login("clerk", "clerk1");
		clerk.post(url + "/saveOrUpdate2", "oper", "del", "keyid", both);
		// The refused delete leaves both rows for the admin delete that follows.
		assertEquals(403, clerk.status);
		assertTrue(admin.json(url + "/saveOrUpdate2", "oper", "del", "keyid", both).getBoolean("state"));
		assertEquals(0, Db.queryLong("select count(*) from dic_hot where tname in ('医保', '公积金')").intValue());
	}
}
