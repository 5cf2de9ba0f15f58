/*
 * One routine runs the same scenario for three modules that differ only in path, model prefix and
 * table. It empties the table, has a visitor write three messages, checks the counts and escaped
 * output, then has an admin reply, list, delete and check that an anonymous client is redirected.
 */
package com.soltevan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

/** the leader mailbox, the message board and complaints: written by visitors, answered in the console */
public class MailboxControllersTest {

	private void handle(String key, String model, String table) throws Exception {
		WebClient.base();
		// Emptying the table first is what lets the counts start at 0.
		Db.update("delete from " + table);
		WebClient visitor = new WebClient();
		assertTrue(visitor.get("/myconsole/" + key + "/input").contains("用户 0 人，共 0 条"));
		visitor.post("/myconsole/" + key + "/saveData", model + ".UserID", "张三", model + ".content", "第一封");
		visitor.post("/myconsole/" + key + "/saveData", model + ".UserID", "张三", model + ".content", "第二封");
		assertTrue(visitor.json("/myconsole/" + key + "/saveData", model + ".UserID", "李四", model + ".content", "第三封 <急>").getBoolean("flag"));
		JSONObject counts = visitor.json("/myconsole/" + key + "/getUserAndInfoNum");
		// Two messages from one user and one from another give UserNum 2 and InfoNum 3, both as
		// strings.
		assertEquals("2", counts.getString("UserNum"));
		assertEquals("3", counts.getString("InfoNum"));
		// Angle brackets in messages and replies come back escaped on the public list.
		assertTrue(visitor.get("/myconsole/" + key + "/getByPageNew").contains("第三封 &lt;急&gt;"));

		WebClient admin = new WebClient().login("admin", "admin123");
		assertTrue(admin.get("/myconsole/" + key).contains("待回复"));
		assertEquals(3, admin.json("/myconsole/" + key + "/getByPageForWait?page=1&rows=10").getIntValue("records"));
		String keyid = Db.queryStr("select keyid from " + table + " where content='第一封'");
		assertTrue(admin.get("/myconsole/" + key + "/selectInfo?keyid=" + keyid).contains("第一封"));
		assertTrue(JSONObject.parseObject(admin.post("/myconsole/" + key + "/replyData", "keyid", keyid, "replycontent", "已处理 <见附件>")).getBoolean("flag"));
		assertTrue(visitor.get("/myconsole/" + key + "/getByPageNew").contains("已处理 &lt;见附件&gt;"));
		assertEquals(1, admin.json("/myconsole/" + key + "/getByPageForAlready?page=1&rows=10").getIntValue("records"));
		assertTrue(admin.json("/myconsole/" + key + "/saveOrUpdate", "oper", "del", "keyid", keyid).getBoolean("flag"));
		// Worked count: 3 waiting, then a reply gives 2 waiting and 1 replied; deleting the
		// replied one leaves 2 waiting.
		assertEquals(2, admin.json("/myconsole/" + key + "/getByPageForWait?page=1&rows=10").getIntValue("records"));
		WebClient stranger = new WebClient();
		stranger.get("/myconsole/" + key + "/getByPageForWait");
		// A client that has not logged in gets a 302 from the console list.
		assertEquals(302, stranger.status);
	}

	@Test
	public void leaderMail() throws Exception {
		handle("leadermail", "leaderMail", "t_leadermail");
	}

	@Test
	public void complaints() throws Exception {
		handle("appeal", "appeal", "t_appeal");
	}

	@Test
	public void messagesAreAlsoExportedToExcel() throws Exception {
		handle("leavemessage", "leaveMessage", "t_leavemessage");
		WebClient admin = new WebClient().login("admin", "admin123");
		String xls = admin.get("/myconsole/leavemessage/export?type=already");
		assertEquals(200, admin.status);
		// The check is only that the export answers 200 with a body longer than 512 characters.
		assertTrue(xls.length() > 512);
	}
}
