/*
 * Drives the tag dictionary tree through its saveOrUpdate and getByTree endpoints. The helpers
 * post a form and parse the reply, list a node's children and find a child by name. The tests
 * cover treepath and treelevel, duplicate names, renames, deleting a subtree, moves that carry the
 * subtree along, refusing a move under the tag's own descendant, the empty operation and a user
 * without permission.
 */
package com.soltevan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

public class DIC_tagControllerTest {

	private final String url = "/myconsole/dic_tag";

	/**
	 * Node "0" lists the top-level tags.
	 */
	private JSONArray children(WebClient admin, String nodeid) throws Exception {
		return JSONObject.parseObject(admin.get(url + "/getByTree?nodeid=" + nodeid)).getJSONArray("rows");
	}

	private JSONObject save(WebClient admin, String... pairs) throws Exception {
		return JSONObject.parseObject(admin.post(url + "/saveOrUpdate", pairs));
	}

	/**
	 * Returns the first row whose TName matches, or null, which the tests also use to assert that
	 * a tag is absent.
	 */
	private JSONObject find(JSONArray rows, String name) {
		for (int i = 0; i < rows.size(); i++) {
			if (name.equals(rows.getJSONObject(i).getString("TName"))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void tagsAreAddedEditedAndDeletedWithTheirSubtree() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		assertTrue(save(admin, "oper", "add", "dIC_tag.tname", "新闻", "dIC_tag.parentid", "", "dIC_tag.sortid", "1").getBoolean("flag"));
		JSONObject news = find(children(admin, "0"), "新闻");
		String newsID = news.getString("KeyID");
		// A root tag's path is /0/ followed by its own key and a slash.
		assertEquals("/0/" + newsID + "/", news.getString("TreePath"));
		assertTrue(save(admin, "oper", "add", "dIC_tag.tname", "体育", "dIC_tag.parentid", newsID, "dIC_tag.sortid", "2").getBoolean("flag"));
		JSONObject sport = find(children(admin, newsID), "体育");
		assertEquals(2, sport.getIntValue("TreeLevel"));
		// isleaf comes back as the string "false" once the tag has a child.
		assertEquals("false", find(children(admin, "0"), "新闻").getString("isleaf"));

		assertTrue(admin.get(url).contains("体育"));
		// The name is refused at the root even though the existing 体育 sits under 新闻, so duplicates
		// are checked beyond siblings.
		assertTrue(save(admin, "oper", "add", "dIC_tag.tname", "体育", "dIC_tag.parentid", "0").getString("message").contains("名称重复"));

		assertTrue(save(admin, "oper", "edit", "dIC_tag.keyid", sport.getString("KeyID"), "dIC_tag.tname", "足球",
				"dIC_tag.parentid", newsID).getBoolean("flag"));
		assertTrue(save(admin, "oper", "edit", "dIC_tag.keyid", sport.getString("KeyID"), "dIC_tag.tname", "新闻", "dIC_tag.parentid", newsID)
				.getString("message").contains("名称重复"));
		// The rename keeps the tag's KeyID.
		assertEquals(sport.getString("KeyID"), find(children(admin, newsID), "足球").getString("KeyID"));

		// Deleting 新闻 also removes its child, giving a count of 2.
		assertEquals("删除成功，共删除数据：2条！", save(admin, "oper", "del", "keyid", newsID).getString("message"));
		assertEquals(null, find(children(admin, "0"), "新闻"));
		assertEquals(0, children(admin, newsID).size());
	}

	@Test
	public void aMovedTagTakesItsSubtreeAlongAndCannotGoUnderItself() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		save(admin, "oper", "add", "dIC_tag.tname", "专题", "dIC_tag.parentid", "0");
		String topic = find(children(admin, "0"), "专题").getString("KeyID");
		save(admin, "oper", "add", "dIC_tag.tname", "法规", "dIC_tag.parentid", topic);
		String law = find(children(admin, topic), "法规").getString("KeyID");
		save(admin, "oper", "add", "dIC_tag.tname", "条例", "dIC_tag.parentid", law);
		String rule = find(children(admin, law), "条例").getString("KeyID");
		save(admin, "oper", "add", "dIC_tag.tname", "文件", "dIC_tag.parentid", "0");
		String file = find(children(admin, "0"), "文件").getString("KeyID");

		// Moves 法规 under 文件, and 条例 follows it: its path becomes /0/file/law/rule/ at level 3.
		assertTrue(save(admin, "oper", "edit", "dIC_tag.keyid", law, "dIC_tag.tname", "法规", "dIC_tag.parentid", file).getBoolean("flag"));
		JSONObject moved = find(children(admin, law), "条例");
		assertEquals("/0/" + file + "/" + law + "/" + rule + "/", moved.getString("TreePath"));
		assertEquals(3, moved.getIntValue("TreeLevel"));
		// The text "null" as parent leaves 文件 at the root with path /0/file/.
		assertTrue(save(admin, "oper", "edit", "dIC_tag.keyid", file, "dIC_tag.tname", "文件", "dIC_tag.parentid", "null").getBoolean("flag"));
		assertEquals("/0/" + file + "/", find(children(admin, "0"), "文件").getString("TreePath"));
		// 条例 now sits inside 文件's subtree, so this move is refused and ParentID stays "0".
		assertTrue(save(admin, "oper", "edit", "dIC_tag.keyid", file, "dIC_tag.tname", "文件", "dIC_tag.parentid", rule).getString("message")
				.startsWith("上级不合法"));
		assertEquals("0", find(children(admin, "0"), "文件").getString("ParentID"));
		// Deleting 专题 and 文件 also removes 法规 and 条例, which now sit under 文件.
		save(admin, "oper", "del", "keyid", topic);
		save(admin, "oper", "del", "keyid", file);
	}

	@Test
	public void emptyOperAnswersItsOwnMessage() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		JSONObject reply = save(admin, "oper", "");
		assertEquals(false, reply.getBoolean("flag"));
		assertEquals("操作类型为空！", reply.getString("message"));
	}

	@Test
	public void aUserWithoutTheLexicalPermissionChangesNoTag() throws Exception {
		WebClient.base();
		// insert ignore tolerates the same clerk row inserted by the workflow test.
		Db.update("insert ignore into t_user(keyid, userid, username, password) values('e0000000000000000000000000000023', 'clerk', '办事员', md5('clerk1'))");
		WebClient clerk = new WebClient().login("clerk", "clerk1");
		clerk.post(url + "/saveOrUpdate", "oper", "add", "dIC_tag.tname", "无权标签", "dIC_tag.parentid", "0");
		assertEquals(403, clerk.status);
		// Besides the 403, the count shows that no row was written.
		assertEquals(0, Db.queryLong("select count(*) from dic_tag where tname='无权标签'").intValue());
	}
}
