/*
 * Tests full-text search. With search on, released articles are indexed, then a visitor searches
 * them with highlighting, sort order and field prefixes. A manual rerun of a site's indexing picks
 * up a changed title and an attached file. A withdrawn article's files stay out of the index.
 * found and waitFor query the index directly and poll, because indexing can finish after the
 * request that caused it.
 */
package com.soltevan.cms.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jfinal.kit.PropKit;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;
import com.soltevan.cms.model.Web;
import com.soltevan.cms.store.StoreDisk;
import com.soltevan.platform.util.SpringContextUtil;

import java.io.File;
import java.nio.file.Files;

import org.apache.solr.client.solrj.SolrQuery;
import org.junit.Test;

public class CMSSearchControllerTest {

	private long found(String q) throws Exception {
		// Returns the number of documents matching a query string.
		return new CMSSearchService().getClient().query(new SolrQuery(q)).getResults().getNumFound();
	}

	private void waitFor(String q, long count) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 seconds, then asserts, so a timeout fails
		// showing the last count.
		for (int i = 0; i < 100 && found(q) != count; i++) {
			Thread.sleep(100);
		}
		assertEquals(count, found(q));
	}

	@Test
	public void releasedArticlesAreIndexedAndSearchedWithHighlights() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		// Empties the index first so the counts below see only this test's documents.
		new CMSSearchService().getClient().deleteByQuery("*:*");
		new CMSSearchService().getClient().commit();
		assertTrue(admin.get("/myconsole/cmssearch/config").contains("name=\"search.open\" value=\"false\""));
		// Search is on only while the articles are released; after they are indexed it is switched
		// off, and searching still works.
		assertEquals("保存成功", admin.post("/myconsole/cmssearch/save", "search.open", "true"));
		admin.post("/myconsole/site/changeCurrentSite", "ID", "hlwz");
		admin.post("/myconsole/column/saveOrUpdate", "oper", "add", "column.columnid", "ss", "column.columnname", "检索栏目", "column.parentid", "0",
				"column.tstate", "启用", "column.urlrulegroupkeyid", "b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15", "column.columntype", "c85cbd21562a4dc0a8eb31b5cb47e5e2");
		for (String[] a : new String[][] { { "se1", "防汛抗旱工作部署", "<p>全面做好防汛抗旱准备。</p>" }, { "se2", "植树造林活动", "<p>开展植树活动，兼顾防汛。</p>" } }) {
			admin.post("/myconsole/webinfo/release", "Oper", "add", "web.KeyID", a[0], "web.ContentID", a[0], "web.ColumnID", "ss", "web.SiteID", "hlwz",
					"web.Title", a[1], "editorValue", a[2]);
		}
		waitFor("siteid:hlwz", 2);
		admin.post("/myconsole/cmssearch/save", "search.open", "false");

		WebClient visitor = new WebClient();
		// Both articles mention the word, one only in its body, so there are two results. The
		// title match is wrapped in a red font tag.
		String page = visitor.get("/myconsole/cmssearch?q=%E9%98%B2%E6%B1%9B&order=releasetime");
		assertTrue(page.contains("找到 <span>2</span> 条结果"));
		assertTrue(page.contains("<font color=\"red\">防汛</font>抗旱工作部署"));
		// The result link is the article's htmlurl prefixed with the site address.
		assertTrue(page.contains("href=\"http://localhost:8080" + Db.queryStr("select htmlurl from t_web where keyid='se1'") + "\""));
		assertTrue(visitor.get("/myconsole/cmssearch?q=%E9%80%A0%E6%9E%97").contains("找到 <span>1</span> 条结果"));
		// A title: prefix restricts the query to titles.
		assertTrue(visitor.get("/myconsole/cmssearch?q=title:%E9%80%A0%E6%9E%97").contains("找到 <span>1</span> 条结果"));
		assertTrue(visitor.get("/myconsole/cmssearch").contains("全文检索"));

		assertTrue(admin.get("/myconsole/cmssearch/advsearch").contains("高级检索"));
		assertTrue(admin.get("/myconsole/cmssearch/getSiteOption").contains("<option value='hlwz'>互联网站</option>"));
		assertTrue(admin.get("/myconsole/cmssearch/getColumnOption?siteID=hlwz").contains("检索栏目"));
		assertTrue(visitor.get("/searchConfig?appid=1").contains("<option value='hlwz'>互联网站</option>"));
		assertTrue(visitor.get("/searchConfig?webid=hlwz").contains("<option value='ss'>检索栏目</option>"));

		// The file is written under the store's disk path and tied to se2 through realpath in
		// t_webfile.
		File doc = new File(((StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk")).getDiskPath() + "/file/file/20261201/sefile1.txt");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), "附件讲的是水土保持".getBytes("UTF-8"));
		Db.update("insert into t_webfile(keyid, siteid, columnid, webkeyid, filetype, filename, realpath) values('sefile1', 'hlwz', 'ss', 'se2', 'file',"
				+ " '水土保持.txt', '/file/file/20261201/sefile1.txt')");
		Db.update("update t_web set title='植树造林活动(更新)' where keyid='se2'");
		// With urlprefix true during the rerun, the file document's url must contain
		// staticServerUrl followed by the realpath; the flag is reset right after.
		Db.update("update t_site set urlprefix='true' where siteid='hlwz'");
		// The rerun indexes the site from the database, so the title changed by a direct update is
		// picked up.
		assertEquals("操作成功", admin.post("/myconsole/cmssearch/run", "siteID", "hlwz"));
		waitFor("title:更新", 1);
		waitFor("id:sefile1 AND content:水土", 1);
		Db.update("update t_site set urlprefix='false' where siteid='hlwz'");
		assertTrue(new CMSSearchService().getClient().query(new SolrQuery("id:sefile1")).getResults().get(0).getFieldValue("url").toString()
				.contains(PropKit.use("myconfig.properties").get("staticServerUrl") + "/file/file/20261201/sefile1.txt"));

		// a withdrawn article's files are not indexed
		new CMSSearchService().getClient().deleteById("sefile1");
		new CMSSearchService().getClient().commit();
		// Reindexes se2 as withdrawn with a new body after deleting the file's document, and the
		// file must not come back.
		new CMSSearchService().updateIndexSingle(Web.dao.findById("se2").set("tstate", "withdraw"), "<p>撤回</p>");
		assertEquals(0, found("id:sefile1"));
	}
}
