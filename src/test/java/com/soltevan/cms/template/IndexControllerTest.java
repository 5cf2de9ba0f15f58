/*
 * Checks that visitors are served pages rendered from a site's template group: the home page,
 * paged column lists, article pages, an article looked up by serial, the default site, a 404,
 * template resources and stored attachments. Articles are released through the console, and the
 * visitor is a separate anonymous client.
 */
package com.soltevan.cms.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;
import com.soltevan.cms.store.StoreDisk;
import com.soltevan.platform.util.SpringContextUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class IndexControllerTest {

	@Test
	public void sitePagesAreRenderedFromTheTemplateGroup() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "gszz");
		for (int i = 1; i <= 3; i++) {
			// Releases articles ix1 to ix3 in column tz of site gszz.
			admin.post("/myconsole/webinfo/release", "Oper", "add", "web.KeyID", "ix" + i, "web.ContentID", "ix" + i, "web.ColumnID", "tz",
					"web.SiteID", "gszz", "web.Title", "公示第" + i + "号", "editorValue", "<p>第" + i + "号的正文</p>");
		}
		// With page size 2, three articles give two pages, and the list runs newest first: page 1
		// shows ix3 and page 2 shows only ix1.
		Db.update("update t_column set pagesize=2 where columnid='tz'");
		String article = Db.queryStr("select htmlurl from t_web where keyid='ix2'");
		WebClient visitor = new WebClient();
		String home = visitor.get("/gszz/index.html");
		// Links for an anonymous visitor carry no session ID.
		assertFalse(home.contains("jsessionid"));
		assertTrue(home.contains("<title>公示专栏</title>") && home.contains("<a href=\"/gszz" + article + "\">公示第2号</a>"));
		assertTrue(visitor.get("/gszz/tz/index.html").contains("公示第3号"));
		// Copies gszz's tz column into site sfb under keyid 'ixtz' with its own name and the same
		// templates. The list page must carry that name, and the row is deleted right after.
		Db.update("insert into t_column(keyid, siteid, columnid, columnname, pclisttemplet, listtemplategroupid, urlrulegroupkeyid, tstate)"
				+ " select 'ixtz', 'sfb', columnid, '司法局的通知', pclisttemplet, listtemplategroupid, urlrulegroupkeyid, tstate from t_column where keyid=?",
				Db.queryStr("select keyid from t_column where siteid='gszz' and columnid='tz'"));
		assertTrue(visitor.get("/sfb/tz/index.html").contains("<title>司法局的通知</title>"));
		Db.update("delete from t_column where keyid='ixtz'");
		String page2 = visitor.get("/gszz/tz/index_2.html");
		assertTrue(page2.contains("公示第1号") && !page2.contains("公示第3号"));
		assertTrue(visitor.get("/gszz" + article).contains("<p>第2号的正文</p>"));
		// /index with a site ID and an infoSerial renders that article.
		assertTrue(visitor.get("/index?siteID=gszz&infoSerial=" + Db.queryInt("select infoserial from t_web where keyid='ix1'")).contains("第1号的正文"));
		// /index with no parameters renders the default site's home page.
		assertTrue(visitor.get("/index").contains("<title>互联网站</title>"));
		visitor.get("/gszz/tz/nothing.html");
		assertEquals(404, visitor.status);

		assertTrue(visitor.get("/templateresource/372b1dfdab204181b9b4f943a8e926a6/css/style.css").contains(".nav li"));
		// The file lives under the "storeDisk" root and is served at the same path as its
		// t_webfile realpath.
		File stored = new File(((StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk")).getDiskPath() + "/file/file/20261201/ixfile1.txt");
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), "附件内容".getBytes("UTF-8"));
		Db.update("insert into t_webfile(keyid, filetype, realpath) values('ixfile1', 'file', '/file/file/20261201/ixfile1.txt')");
		assertEquals("附件内容", visitor.get("/file/file/20261201/ixfile1.txt"));
	}
}
