/*
 * Exercises the site console end to end and checks the results both in the HTTP replies and with
 * direct Db queries on the shared database. The first test builds a parent and a child site and
 * follows the child's tree path as the parent moves. It then deletes the child together with a
 * file on the store disk, copies a site with its columns, switches the current and default sites
 * and reads site URLs. The second test checks that a user holding no sites gets an empty tree.
 */
package com.soltevan.controller;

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

public class SiteControllerTest {

	private final String url = "/myconsole/site";

	@Test
	public void sitesAreAddedEditedDeletedCopiedAndSwitched() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		assertTrue(admin.get(url).contains("站点管理"));
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "add", "site.siteid", "xw", "site.sitename", "新闻网", "site.parentid", "",
				"site.urlprefix", "true").getBoolean("flag"));
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "add", "site.siteid", "xwzz", "site.sitename", "新闻子站", "site.parentid", "xw",
				"site.urlprefix", "true").getBoolean("flag"));
		// A tree path is the root marker 0 followed by each ancestor's siteid, so xwzz under xw
		// gives /0/xw/xwzz/.
		assertEquals("/0/xw/xwzz/", Db.queryStr("select treepath from t_site where siteid='xwzz'"));
		assertTrue(admin.get(url + "/getByTree?nodeid=xw").contains("新闻子站"));
		assertEquals("站点名称重复，请重新输入！", admin.json(url + "/saveOrUpdate", "oper", "add", "site.siteid", "xw2", "site.sitename", "新闻网")
				.getString("message"));
		String key = Db.queryStr("select keyid from t_site where siteid='xwzz'");
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "edit", "site.keyid", key, "site.siteid", "xwzz", "site.sitename", "新闻二站",
				"site.parentid", "xw").getBoolean("flag"));
		// Deleting xw is refused while xwzz still sits under it; only the child-site text in the
		// message is checked.
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "del", "siteid", "xw").getString("message").contains("有子站"));
		// Moving xw under sfb also rewrites its descendants' paths, so xwzz goes from /0/xw/xwzz/
		// to /0/sfb/xw/xwzz/.
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "edit", "site.siteid", "xw", "site.parentid", "sfb").getBoolean("flag"));
		assertEquals("/0/sfb/xw/xwzz/", Db.queryStr("select treepath from t_site where siteid='xwzz'"));
		// A parentid given as the text null puts xw back at the root.
		assertTrue(admin.json(url + "/saveOrUpdate", "oper", "edit", "site.siteid", "xw", "site.parentid", "null").getBoolean("flag"));
		assertEquals("/0/xw/xwzz/", Db.queryStr("select treepath from t_site where siteid='xwzz'"));

		StoreDisk disk = (StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk");
		// A real file under the store disk path, with a t_webfile row for xwzz that points at it,
		// lets the delete count one attachment and remove the file.
		File file = new File(disk.getDiskPath() + "/file/xwzz-test.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "附件".getBytes("UTF-8"));
		Db.update("insert into t_webfile(keyid, siteid, realpath) values('xwzzfile', 'xwzz', '/file/xwzz-test.txt')");
		assertEquals("删除成功，共删除站点：1个！删除附件：1个!", admin.json(url + "/saveOrUpdate", "oper", "del", "siteid", "xwzz").getString("message"));
		assertFalse(file.exists());

		assertEquals("y", admin.json(url + "/copy", "OldSiteID", "gszz", "NewSiteID", "gszz3", "NewSiteName", "公示专栏三").getString("status"));
		assertEquals(Db.queryLong("select count(*) from t_column where siteid='gszz'"), Db.queryLong("select count(*) from t_column where siteid='gszz3'"));
		assertEquals("success", admin.post(url + "/changeCurrentSite", "ID", "gszz3"));
		assertTrue(admin.get("/myconsole/column").contains("栏目管理：公示专栏三"));

		// setDefaultSite takes a keyid, not a siteid. Afterwards an anonymous client's /index
		// shows gszz3's title, and then the default moves to hlwz so the URL checks below resolve
		// against it.
		admin.post(url + "/setDefaultSite", "defaultSite", Db.queryStr("select keyid from t_site where siteid='gszz3'"));
		assertEquals("gszz3", Db.queryStr("select siteid from t_site where defaultsite='true'"));
		assertTrue(new WebClient().get("/index").contains("<title>公示专栏三</title>"));
		admin.post(url + "/setDefaultSite", "defaultSite", Db.queryStr("select keyid from t_site where siteid='hlwz'"));
		assertEquals("/index.html", admin.get(url + "/getSiteURL?SiteID=gszz"));
		// A non-default site's static URL carries its siteid as a path segment, while the default
		// site hlwz is served from the root.
		assertEquals("http://localhost:8080/gszz/index.html", admin.get(url + "/getSiteStaticURL?SiteID=gszz"));
		assertEquals("http://localhost:8080/index.html", admin.get(url + "/getSiteStaticURL?SiteID=hlwz"));
		assertEquals("操作类型为空！", admin.json(url + "/saveOrUpdate", "oper", "").getString("message"));
	}

	@Test
	public void aUserWithoutSitesGetsAnEmptyTree() throws Exception {
		WebClient.base();
		Db.update("insert into t_user(keyid, userid, username, password) values('e0000000000000000000000000000027', 'siteless', '无站点', md5('siteless1'))");
		WebClient user = new WebClient().login("siteless", "siteless1");
		assertEquals(0, user.json(url + "/getByTree?nodeid=0").getJSONArray("rows").size());
	}
}
