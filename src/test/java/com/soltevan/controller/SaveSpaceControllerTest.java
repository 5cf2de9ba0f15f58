/*
 * Drives the storage-space console as a logged-in admin: it adds two spaces, checks their paging
 * order, renames one, looks for the new name on the site page, deletes it and counts what is left,
 * then sends an empty operation. Each step reads the state the step before it left, so the order
 * matters.
 */
package com.soltevan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.soltevan.WebClient;

import org.junit.Test;

public class SaveSpaceControllerTest {

	@Test
	public void storageSpacesAreAddedEditedAndDeleted() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		String url = "/myconsole/savespace";
		assertTrue(admin.get(url).contains("存储空间"));
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "add", "saveSpace.tname", "本地磁盘", "saveSpace.sortid", "2").getBoolean("flag"));
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "add", "saveSpace.tname", "网络磁盘", "saveSpace.sortid", "1").getBoolean("flag"));
		JSONArray rows = admin.json(url + "/getByPage").getJSONArray("rows");
		// Added second but expected first, because its sortid of 1 sorts before the other space's
		// 2.
		assertEquals("网络磁盘", rows.getJSONObject(0).getString("TName"));
		String keyid = rows.getJSONObject(0).getString("KeyID");
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "edit", "saveSpace.keyid", keyid, "saveSpace.tname", "云盘").getBoolean("flag"));
		assertTrue(admin.get("/myconsole/site").contains(keyid + ":云盘"));
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "del", "keyid", keyid).getBoolean("flag"));
		assertEquals(1, admin.json(url + "/getByPage").getIntValue("records"));
		assertEquals("操作类型为空！", admin.json(url + "/saveOrUpdate", "oper", "").getString("message"));
	}
}
