/*
 * Exercises the column console of site gszz: it adds a parent and a child column, checks the URLs
 * and tree level produced for the child, then moves the parent around the tree and checks the
 * stored treepath and treelevel. It also covers the refusals for a move under the parent's own
 * child and for deleting a column that still has children, the ID generator, merging a column's
 * articles into another column, and the empty operation. A second test covers an id containing a
 * quote and a user who holds no columns.
 */
package com.soltevan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

public class ColumnControllerTest {

	private final String url = "/myconsole/column";

	@Test
	public void columnsAreAddedEditedMergedAndDeleted() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "gszz");
		// The column page offers the column type key paired with its label.
		assertTrue(admin.get(url).contains("c85cbd21562a4dc0a8eb31b5cb47e5e2:信息栏目"));
		String rules = "b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15";
		// An empty parentid makes the column a top-level one.
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "add", "column.columnid", "gg", "column.columnname", "公告", "column.parentid", "",
				"column.tstate", "启用", "column.urlrulegroupkeyid", rules).getBoolean("flag"));
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "add", "column.columnid", "ggzx", "column.columnname", "公告子栏",
				"column.parentid", "gg", "column.tstate", "启用", "column.urlrulegroupkeyid", rules).getBoolean("flag"));
		JSONArray children = admin.json(url + "/getByTree?nodeid=gg").getJSONArray("rows");
		// The child's URL follows the rule group: ColumnUrl /ggzx/index.html; the static URL adds
		// the host and the site id gszz in front of it. TreeLevel is 2.
		assertEquals("/ggzx/index.html", children.getJSONObject(0).getString("ColumnUrl"));
		assertEquals("http://localhost:8080/gszz/ggzx/index.html", children.getJSONObject(0).getString("columnStaticUrl"));
		assertEquals(2, children.getJSONObject(0).getIntValue("TreeLevel"));

		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "edit", "column.columnid", "ggzx", "column.columnname", "公告二",
				"column.parentid", "gg").getBoolean("flag"));
		// Making gg the child of its own child ggzx is refused.
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "edit", "column.columnid", "gg", "column.parentid", "ggzx")
				.getString("message").startsWith("上级栏目不合法"));
		// Moving gg under tz also rewrites the stored path of the grandchild ggzx: /0/tz/gg/ggzx/
		// at level 3.
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "edit", "column.columnid", "gg", "column.parentid", "tz").getBoolean("flag"));
		assertEquals("/0/tz/gg/ggzx/", Db.queryStr("select treepath from t_column where siteid='gszz' and columnid='ggzx'"));
		assertEquals(3, Db.queryInt("select treelevel from t_column where siteid='gszz' and columnid='ggzx'").intValue());
		// The text "null" as parent puts gg back at the root, and ggzx's path becomes /0/gg/ggzx/
		// again.
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "edit", "column.columnid", "gg", "column.parentid", "null").getBoolean("flag"));
		assertEquals("/0/gg/ggzx/", Db.queryStr("select treepath from t_column where siteid='gszz' and columnid='ggzx'"));
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "del", "columnid", "gg").getString("message").contains("子栏目"));
		// Each call to the generator returns the previous number plus one.
		int id = Integer.parseInt(admin.get(url + "/generateColumnID"));
		assertEquals(id + 1, Integer.parseInt(admin.get(url + "/generateColumnID")));

		Db.update("insert into t_web(keyid, siteid, columnid, title) values('mergeweb1', 'gszz', 'ggzx', '合并的文章')");
		assertTrue(admin.get(url + "/merge?fromcolumnid=ggzx").contains("公告二(ggzx)"));
		// Merging ggzx into tz moves its article to tz, and afterwards gg can be deleted because
		// it has no child left.
		assertTrue(admin.json(url + "/mergeColumn", "fromcolumnid", "ggzx", "fromcolumnname", "公告二", "parentid", "tz").getBoolean("flag"));
		assertEquals("tz", Db.queryStr("select columnid from t_web where keyid='mergeweb1'"));
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "del", "columnid", "gg").getBoolean("flag"));
		assertEquals("操作类型为空！", admin.json(url + "/saveOrUpdate", "oper", "").getString("message"));
	}

	@Test
	public void theTreeListsGrantedColumnsAndAnswersAUserWithoutAny() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "gszz");
		// A column id that contains a quote has to survive add, the tree listing and delete.
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "add", "column.columnid", "it's", "column.columnname", "说明", "column.parentid", "",
				"column.tstate", "启用", "column.urlrulegroupkeyid", "b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15").getBoolean("flag"));
		assertTrue(admin.get(url + "/getByTree?nodeid=0").contains("\"ColumnID\":\"it's\""));
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "del", "columnid", "it's").getBoolean("flag"));

		Db.update("insert into t_user(keyid, userid, username, password) values('e0000000000000000000000000000026', 'colless', '无栏目', md5('colless1'))");
		Db.update("insert into t_user_role(userkeyid, roleid) values('e0000000000000000000000000000026', 'r0000000000000000000000000000026')");
		// The role grants only site sfb and the column-list menu, so the user holds no column at
		// all.
		Db.update("insert into t_role_perm(roleid, permid, PermType, siteid) values('r0000000000000000000000000000026', 'sfb', 'site', 'sfb'),"
				+ " ('r0000000000000000000000000000026', md5('web.column.columnlist'), 'menu', null)");
		WebClient editor = new WebClient().login("colless", "colless1");
		editor.get(url + "/getByTree?nodeid=0");
		// The tree request from a user without columns must still answer 200.
		assertEquals(200, editor.status);
	}
}
