/*
 * Runs two articles through the approval flow bound to a column: they are submitted, claimed, then
 * approved or sent back. Along the way it checks that a second user can neither claim nor complete
 * a task, and that a rejected article re-enters the unsigned list once it is resubmitted. The task
 * helper maps an article keyid to its task id in any of the flow's JSON lists.
 */
package com.soltevan.cms.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

public class MyflowControllerTest {

	/**
	 * Returns the taskid of the first entry whose keyid matches. When nothing matches it fails the
	 * test, so a bare call also works as an assertion that the task is present.
	 */
	private String task(JSONArray tasks, String keyid) {
		for (int i = 0; i < tasks.size(); i++) {
			if (keyid.equals(tasks.getJSONObject(i).getString("keyid"))) {
				return tasks.getJSONObject(i).getString("taskid");
			}
		}
		throw new AssertionError("no task for " + keyid);
	}

	@Test
	public void articlesGoThroughApprovalAndAreReleasedOrRejected() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "hlwz");
		// Setting flowid to infoApproval is what sends articles saved in this column into approval
		// rather than straight to release.
		admin.post("/myconsole/column/saveOrUpdate", "oper", "add", "column.columnid", "sp", "column.columnname", "审批栏目", "column.parentid", "0",
				"column.tstate", "启用", "column.urlrulegroupkeyid", "b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15", "column.flowid", "infoApproval",
				"column.columntype", "c85cbd21562a4dc0a8eb31b5cb47e5e2");
		assertTrue(admin.get("/myconsole/column").contains("infoApproval:信息审批"));
		assertTrue(admin.get("/myconsole/webinfo/initWebInfo?columnID=sp&Oper=add").contains("提交审批"));
		for (String keyid : new String[] { "p1", "p2" }) {
			assertEquals("信息提交审批成功！", admin.json("/myconsole/webinfo/process", "Oper", "add", "web.KeyID", keyid, "web.ContentID", keyid,
					"web.ColumnID", "sp", "web.SiteID", "hlwz", "web.Title", "审批" + keyid, "editorValue", "<p>待审</p>").getString("message"));
		}
		// After submission the article's tstate is "flow" until a decision is recorded.
		assertEquals("flow", Db.queryStr("select tstate from t_web where keyid='p1'"));
		assertTrue(admin.get("/myconsole/myflow").contains("我的审批"));
		JSONArray unsigned = JSONArray.parseArray(admin.get("/myconsole/myflow/getUnsignedList"));
		// a user who is not the approver can neither claim nor complete the task
		Db.update("insert ignore into t_user(keyid, userid, username, password) values('e0000000000000000000000000000023', 'clerk', '办事员', md5('clerk1'))");
		WebClient clerk = new WebClient().login("clerk", "clerk1");
		clerk.post("/myconsole/myflow/claim", "taskID", task(unsigned, "p1"));
		assertEquals(403, clerk.status);
		// The claim endpoint takes several task ids joined by commas and answers "ok".
		assertEquals("ok", admin.post("/myconsole/myflow/claim", "taskID", task(unsigned, "p1") + "," + task(unsigned, "p2")));
		JSONArray todo = JSONArray.parseArray(admin.get("/myconsole/myflow/getTodoList"));
		String instance = todo.getJSONObject(todo.get(0).toString().contains("\"p1\"") ? 0 : 1).getString("processInstanceId");
		assertEquals(Db.queryStr("select workflowinstance from t_web where keyid='p1'"), instance);
		admin.get("/myconsole/myflow/show?executionId=" + instance);
		assertEquals(200, admin.status);
		clerk.post("/myconsole/myflow/complete", "taskID", task(todo, "p1"), "success", "true", "opinion", "同意");
		assertEquals(403, clerk.status);
		// The refused completion leaves the article in the flow state.
		assertEquals("flow", Db.queryStr("select tstate from t_web where keyid='p1'"));
		assertEquals("ok", admin.post("/myconsole/myflow/complete", "taskID", task(todo, "p1"), "success", "true", "opinion", "同意"));
		// success=false is what moves p2 to "rejection", whereas success=true moves p1 to
		// "finished".
		assertEquals("ok", admin.post("/myconsole/myflow/complete", "taskID", task(todo, "p2"), "success", "false", "opinion", "退回修改"));
		assertEquals("finished", Db.queryStr("select tstate from t_web where keyid='p1'"));
		assertEquals("rejection", Db.queryStr("select tstate from t_web where keyid='p2'"));
		// Editing the rejected article through process submits it for approval again.
		assertEquals("信息提交审批成功！", admin.json("/myconsole/webinfo/process", "Oper", "edit", "web.KeyID", "p2", "web.ContentID", "p2", "web.ColumnID", "sp",
				"web.SiteID", "hlwz", "web.Title", "审批p2(修改)", "editorValue", "<p>已改</p>").getString("message"));
		task(JSONArray.parseArray(admin.get("/myconsole/myflow/getUnsignedList")), "p2");
		assertTrue(admin.get("/myconsole/myflow/getFinishedList").contains("\"keyid\":\"p2\""));
		// The finished list depends on the user: the clerk completed nothing, so the clerk gets an
		// empty array.
		assertEquals("[]", clerk.get("/myconsole/myflow/getFinishedList"));
	}
}
