/*
 * Covers visitor comments and the console around them. Unauthenticated clients post comments and a
 * reply, then read the article's comment page, list, reply form and hot list. An admin turns
 * review on, adds review types, publishes a held comment, switches review off, lists and deletes
 * comments, and manages report types.
 */
package com.soltevan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

public class CommentControllersTest {

	@Test
	public void visitorsCommentAndReplyAndTheArticleShowsThem() throws Exception {
		WebClient visitor = new WebClient();
		// The endpoint takes a free-text userid, and no login is needed.
		assertTrue(visitor.json("/myconsole/comment/articleComment", "articleid", "cm1", "userid", "张三", "commentcontent", "写得好").getBoolean("flag"));
		assertTrue(visitor.json("/myconsole/comment/articleComment", "articleid", "cm1", "userid", "李四", "commentcontent", "赞同").getBoolean("flag"));
		String parent = Db.queryStr("select keyid from t_comment where content='写得好'");
		assertTrue(visitor.json("/myconsole/comment/commentReply", "parentid", parent, "userid", "王五", "replycontent", "同意").getBoolean("flag"));
		// The reply's treepath is /0/, then the parent key, then its own key, each followed by a
		// slash.
		assertEquals("/0/" + parent + "/" + Db.queryStr("select keyid from t_comment where content='同意'") + "/",
				Db.queryStr("select treepath from t_comment where content='同意'"));
		String page = visitor.get("/myconsole/comment?articleid=cm1");
		// Two comments and one reply give 3 participants and 3 comments.
		assertTrue(page.contains("参与 3 人，评论 3 条") && page.contains("赞同"));
		assertTrue(visitor.get("/myconsole/comment/list?articleid=cm1").contains("写得好"));
		assertTrue(visitor.get("/myconsole/comment/reply?parentid=" + parent).contains("回复评论 " + parent));
		// Both comments on cm1 get a praise count of 9 before the hot list is read, and the test
		// expects both of them in it.
		Db.update("update t_comment set praisenum=9 where articleid='cm1'");
		String hot = visitor.get("/myconsole/comment/getByPageHot?articleid=cm1");
		assertTrue(hot.contains("写得好") && hot.contains("赞同"));
	}

	@Test
	public void commentsAreReviewedListedAndDeleted() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		assertTrue(admin.get("/myconsole/commenttree").contains("待审核评论"));
		assertEquals("设置成功！", admin.post("/myconsole/commentauditing/saveOrUpdate", "FieldName", "AuditingFlag", "FieldValue", "true"));
		assertTrue(admin.get("/myconsole/commentauditing").contains("当前开启"));
		for (String type : new String[] { "同意发布", "内容不当" }) {
			assertTrue(admin.json("/myconsole/dic_auditingtype/saveOrUpdate", "oper", "add", "dIC_auditingtype.tname", type, "dIC_auditingtype.sortid", "1")
					.getBoolean("flag"));
		}
		// With review switched on, a new comment is stored as 待审核 instead of being published.
		new WebClient().post("/myconsole/comment/articleComment", "articleid", "cm2", "userid", "赵六", "commentcontent", "待审的评论");
		String keyid = Db.queryStr("select keyid from t_comment where content='待审的评论'");
		assertEquals("待审核", Db.queryStr("select tstate from t_comment where keyid=?", keyid));
		JSONArray waiting = admin.json("/myconsole/commentwait/getByPage?page=1&rows=50").getJSONArray("rows");
		assertTrue(waiting.toJSONString().contains("待审的评论"));
		String info = admin.get("/myconsole/commentwait/selectInfo?keyid=" + keyid);
		// The review form offers each review type as an option, using the type name as the value.
		assertTrue(info.contains("待审的评论") && info.contains("<option value='内容不当'>"));
		assertTrue(admin.json("/myconsole/commentwait/commentDataSumit", "keyid", keyid, "tstate", "发布", "auditingtype", "同意发布").getBoolean("flag"));
		assertEquals("发布", Db.queryStr("select tstate from t_comment where keyid=?", keyid));
		// Switches review back off so that comments posted later are not held.
		admin.post("/myconsole/commentauditing/saveOrUpdate", "FieldName", "AuditingFlag", "FieldValue", "false");

		// The check is at least one, because other tests may have left comments.
		assertTrue(admin.json("/myconsole/commentlist/getByPage?page=1&rows=50").getIntValue("records") >= 1);
		assertTrue(admin.json("/myconsole/commentlist/saveOrUpdate", "oper", "del", "keyid", keyid).getBoolean("flag"));
		assertEquals(0, Db.queryLong("select count(*) from t_comment where keyid=?", keyid).intValue());

		assertTrue(admin.json("/myconsole/dic_accusetype/saveOrUpdate", "oper", "add", "dIC_accusetype.tname", "广告", "dIC_accusetype.sortid", "1")
				.getBoolean("flag"));
		String accuse = Db.queryStr("select keyid from dic_accusetype where tname='广告'");
		assertTrue(admin.json("/myconsole/dic_accusetype/saveOrUpdate", "oper", "edit", "dIC_accusetype.keyid", accuse, "dIC_accusetype.tname", "垃圾广告")
				.getBoolean("flag"));
		// The check assumes that the renamed report type is the first row of the listing.
		assertEquals("垃圾广告", admin.json("/myconsole/dic_accusetype/getByPage?page=1&rows=10").getJSONArray("rows").getJSONObject(0).getString("TName"));
		assertTrue(admin.json("/myconsole/dic_accusetype/saveOrUpdate", "oper", "del", "keyid", accuse).getBoolean("flag"));
	}
}
