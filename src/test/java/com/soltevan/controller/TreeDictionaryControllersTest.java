/*
 * Each test calls the shared helpers with a table key, a form model prefix, a name field and
 * sample names, so one scenario checks three controllers that share a URL layout. The helpers find
 * each node's keyid with keyOf, which reads one tree level from getByTree under a parent that is
 * already known. Nodes must therefore be added top-down before they can be looked up. Refusals
 * such as duplicate names or illegal parents come back as text in the reply and are matched by
 * substring.
 */
package com.soltevan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

/** the taboo-word, easy-error and upload-file-type trees: page, add under a parent, edit, delete with subtree */
public class TreeDictionaryControllersTest {

	/**
	 * key is both the URL segment and, in move, the table name; model prefixes the form fields, so
	 * an add sends a field such as dIC_taboo.tname.
	 */
	private void manage(String key, String model, String nameField, String title, String root, String child)
			throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		String url = "/myconsole/" + key;
		assertTrue(admin.get(url).contains(title));
		assertTrue(admin.post(url + "/saveOrUpdate", "oper", "add", model + "." + nameField, root).contains("添加成功"));
		String rootID = keyOf(admin, url, "0", root);
		assertTrue(admin.post(url + "/saveOrUpdate", "oper", "add", model + "." + nameField, child, model + ".parentid", rootID)
				.contains("添加成功"));
		String childID = keyOf(admin, url, rootID, child);
		assertTrue(admin.post(url + "/saveOrUpdate", "oper", "edit", model + ".keyid", childID, model + "." + nameField,
				child + "2", model + ".parentid", rootID).contains("修改成功"));
		// Renaming the child to its parent's name is refused, and the check after it confirms that
		// the child kept the name child + "2".
		assertTrue(admin.post(url + "/saveOrUpdate", "oper", "edit", model + ".keyid", childID, model + "." + nameField, root,
				model + ".parentid", rootID).contains("名称重复"));
		assertEquals(childID, keyOf(admin, url, rootID, child + "2"));
		// Deleting the root takes its child with it, so the reply counts 2 rows.
		assertTrue(admin.post(url + "/saveOrUpdate", "oper", "del", "keyid", rootID).contains("共删除数据：2条"));
		assertTrue(admin.post(url + "/saveOrUpdate", "oper", "").contains("操作类型为空"));
	}

	/** a node moved with its subtree, a parent given as the text null, a parent under the node itself */
	private void move(String key, String model, String nameField, String top, String middle, String low, String other) throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		String url = "/myconsole/" + key;
		admin.post(url + "/saveOrUpdate", "oper", "add", model + "." + nameField, top);
		String topID = keyOf(admin, url, "0", top);
		admin.post(url + "/saveOrUpdate", "oper", "add", model + "." + nameField, middle, model + ".parentid", topID);
		String middleID = keyOf(admin, url, topID, middle);
		admin.post(url + "/saveOrUpdate", "oper", "add", model + "." + nameField, low, model + ".parentid", middleID);
		String lowID = keyOf(admin, url, middleID, low);
		admin.post(url + "/saveOrUpdate", "oper", "add", model + "." + nameField, other);
		String otherID = keyOf(admin, url, "0", other);
		assertTrue(admin.post(url + "/saveOrUpdate", "oper", "edit", model + ".keyid", middleID, model + "." + nameField, middle,
				model + ".parentid", otherID).contains("修改成功"));
		// The moved middle node carries its child with it, so low's path becomes
		// /0/otherID/middleID/lowID/, built from keyids rather than names.
		assertEquals("/0/" + otherID + "/" + middleID + "/" + lowID + "/", Db.queryStr("select treepath from " + key + " where keyid=?", lowID));
		assertTrue(admin.post(url + "/saveOrUpdate", "oper", "edit", model + ".keyid", otherID, model + "." + nameField, other,
				model + ".parentid", "null").contains("修改成功"));
		assertEquals("/0/" + otherID + "/", Db.queryStr("select treepath from " + key + " where keyid=?", otherID));
		// After the first move low sits inside other's subtree, so making low the parent of other
		// would form a cycle and is refused.
		assertTrue(admin.post(url + "/saveOrUpdate", "oper", "edit", model + ".keyid", otherID, model + "." + nameField, other,
				model + ".parentid", lowID).contains("上级不合法"));
		// Cleanup; these replies are not checked.
		admin.post(url + "/saveOrUpdate", "oper", "del", "keyid", topID);
		admin.post(url + "/saveOrUpdate", "oper", "del", "keyid", otherID);
	}

	private String keyOf(WebClient admin, String url, String parent, String name) throws Exception {
		JSONArray rows = JSONObject.parseObject(admin.get(url + "/getByTree?nodeid=" + parent)).getJSONArray("rows");
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// containsValue compares name with every field of the row, not only the name field,
			// and the first row that matches wins.
			if (row.containsValue(name)) {
				return row.getString("KeyID");
			}
		}
		// Fails the calling test when no row at that level carries the name.
		throw new AssertionError(name + " not under " + parent);
	}

	@Test
	public void tabooWords() throws Exception {
		manage("dic_taboo", "dIC_taboo", "tname", "敏感词管理", "赌博", "网络赌博");
	}

	@Test
	public void easyErrorWords() throws Exception {
		manage("dic_easyerror", "dIC_easyerror", "tname", "易错词管理", "既然", "即然");
		move("dic_easyerror", "dIC_easyerror", "tname", "的地", "的确", "的士", "得当");
	}

	@Test
	public void uploadFileTypes() throws Exception {
		manage("dic_uploadfiletype", "dIC_uploadfiletype", "filetype", "上传文件类型", "图片", "jpg");
		move("dic_uploadfiletype", "dIC_uploadfiletype", "filetype", "文档", "表格", "xlsx", "视频");
	}
}
