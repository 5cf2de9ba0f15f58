/*
 * One helper, manage, runs the same add, list, edit and delete round trip against three console
 * screens that share their URL and form shape: links, external links and software downloads. The
 * screens differ only in path, form model prefix, name field and page title. Each test calls the
 * helper and may add its own checks; the helper empties its table at the end so repeated runs
 * start from zero rows.
 */
package com.soltevan.cms.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

/** the links, external links and software downloads of a column: page, add two, edit, delete */
public class ColumnContentControllersTest {

	/**
	 * key is both the path segment and the table suffix (t_key), model is the form field prefix,
	 * nameField is the grid column edited, and title is the heading expected on the page.
	 */
	private void manage(String key, String model, String nameField, String title) throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "gszz");
		String url = "/myconsole/" + key;
		// The page heading joins the screen title and the name of column tz.
		assertTrue(admin.get(url + "?columnid=tz").contains(title + "：通知"));
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "add", model + ".columnid", "tz", model + "." + nameField, "甲", model + ".sortid", "1")
				.getBoolean("flag"));
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "add", model + ".columnid", "tz", model + "." + nameField, "乙", model + ".sortid", "2")
				.getBoolean("flag"));
		JSONArray rows = admin.json(url + "/getByPage?columnid=tz").getJSONArray("rows");
		assertEquals(2, rows.size());
		// The first grid row is the one renamed, and the next request must show the new name in
		// that same first row.
		String keyid = rows.getJSONObject(0).getString("KeyID");
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "edit", model + ".keyid", keyid, model + "." + nameField, "丙").getBoolean("flag"));
		assertEquals("丙", admin.json(url + "/getByPage?columnid=tz").getJSONArray("rows").getJSONObject(0).getString(nameField));
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "del", "keyid", keyid).getBoolean("flag"));
		assertEquals(1, admin.json(url + "/getByPage?columnid=tz").getJSONArray("rows").size());
		// Column gwyxw has none of these rows, so the list is filtered by the columnid parameter.
		assertEquals(0, admin.json(url + "/getByPage?columnid=gwyxw").getIntValue("records"));
		// Empties the table so the next caller's count of two rows holds.
		Db.update("delete from t_" + key);
	}

	@Test
	public void links() throws Exception {
		manage("link", "link", "LinkDesc", "链接管理");
		assertTrue(new WebClient().login("admin", "admin123").get("/myconsole/friendlink/tz").contains("链接管理：通知"));
	}

	@Test
	public void outLinks() throws Exception {
		manage("outlink", "outLink", "OutLinkName", "外部链接");
	}

	@Test
	public void software() throws Exception {
		manage("software", "software", "SoftwareName", "软件下载");
		// a column id with a backslash is matched as it is written
		Db.update("insert into t_software(keyid, siteid, columnid, softwarename) values('sw1', 'gszz', ?, '丁')", "soft\\2026");
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "gszz");
		// %5C is the URL-encoded backslash, so the request carries the same column id that was
		// inserted.
		assertEquals(1, admin.json("/myconsole/software/getByPage?columnid=soft%5C2026").getIntValue("records"));
		Db.update("delete from t_software");
	}
}
