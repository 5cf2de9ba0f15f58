/*
 * Tests read permissions. The first test grants and revokes column read rights for an organisation
 * and a user, checked through the console's tree data. The second test switches the readPerm
 * setting on at runtime. It then checks that a column's public list page shows only the article a
 * visitor may read. That test creates its own column and articles, and in finally removes them and
 * resets the setting.
 */
package com.soltevan.cms.readperm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jfinal.kit.PropKit;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

public class ReadPermControllerTest {

	@Test
	public void readPermissionIsGrantedToOrgsRolesAndUsersAndTakenBack() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		// The resource id and type travel in the query string while the permission fields are
		// posted.
		String resource = "resourceID=gwyxw&resourceType=column";
		assertEquals("设置权限成功", admin.post("/myconsole/readperm/saveReadPerm?" + resource, "permType", "org", "permID", "org", "checked", "true"));
		assertEquals("设置权限成功", admin.post("/myconsole/readperm/saveReadPerm?" + resource, "permType", "user",
				"permID", "9b2e4c6a8d0f41b3a5c7e9f1b3d5f7a9", "checked", "true"));
		String page = admin.get("/myconsole/readperm?" + resource);
		// Granted nodes carry checked true in the tree JSON, and the other organisation node stays
		// unchecked.
		assertTrue(page.contains("{\"checked\":true,\"id\":\"org\",\"NAME\":\"本单位\",\"pId\":\"0\"}"));
		assertTrue(page.contains("{\"checked\":false,\"id\":\"a0d2c4e6f8b04a1c8e2f4a6c8e0b2d41\""));
		assertTrue(admin.get("/myconsole/readperm/getPermUser?orgID=org&" + resource)
				.contains("{\"checked\":true,\"id\":\"9b2e4c6a8d0f41b3a5c7e9f1b3d5f7a9\""));
		// getPermOrg replies with HTML option markup, here a single organisation.
		assertEquals("<option value='org'>本单位</option>", admin.get("/myconsole/readperm/getPermOrg"));
		assertEquals("设置权限成功", admin.post("/myconsole/readperm/saveReadPerm?" + resource, "permType", "org", "permID", "org", "checked", "false"));
		assertTrue(admin.get("/myconsole/readperm?" + resource).contains("{\"checked\":false,\"id\":\"org\""));
		// A second revoke of the same grant reports failure rather than success.
		assertEquals("设置权限失败", admin.post("/myconsole/readperm/saveReadPerm?" + resource, "permType", "org", "permID", "org", "checked", "false"));
	}

	@Test
	public void withReadPermissionOnAVisitorListsOnlyTheArticlesHeMayRead() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		// The column copies type, templates and URL rules from an existing gszz column so its list
		// page can be rendered.
		Db.update("insert into t_column(keyid, siteid, columnid, columnname, columntype, pclisttemplet, listtemplategroupid, urlrulegroupkeyid, tstate)"
				+ " select 'rpcol', 'gszz', 'rp', '阅读权限', columntype, pclisttemplet, listtemplategroupid, urlrulegroupkeyid, tstate from t_column"
				+ " where siteid='gszz' and columnid='tz'");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "gszz");
		// The first key contains a quote, and the grant below addresses it URL-encoded in
		// resourceID.
		for (String[] a : new String[][] { { "rp'1", "可读的文章" }, { "rp2", "不可读的文章" } }) {
			assertEquals("信息发布成功！", admin.json("/myconsole/webinfo/release", "Oper", "add", "web.KeyID", a[0], "web.ContentID", a[0],
					"web.ColumnID", "rp", "web.SiteID", "gszz", "web.Title", a[1], "editorValue", "<p>正文</p>").getString("message"));
		}
		// guest, whom a visitor reads as, may read the first one
		assertEquals("设置权限成功", admin.post("/myconsole/readperm/saveReadPerm?resourceID=rp%271&resourceType=info", "permType", "user",
				"permID", "9b2e4c6a8d0f41b3a5c7e9f1b3d5f7a9", "checked", "true"));
		// Edits the loaded properties in memory; finally sets the flag back to false for later
		// tests.
		PropKit.use("myconfig.properties").getProperties().setProperty("readPerm", "true");
		try {
			String page = new WebClient().get("/gszz/rp/index.html");
			assertTrue(page, page.contains("可读的文章") && !page.contains("不可读的文章"));
		} finally {
			PropKit.use("myconfig.properties").getProperties().setProperty("readPerm", "false");
			// Content rows go first, because the subquery finds them through the t_web rows
			// deleted next.
			Db.update("delete from t_webcontent where keyid in (select contentid from t_web where columnid='rp' and siteid='gszz')");
			Db.update("delete from t_web where columnid='rp' and siteid='gszz'");
			Db.update("delete from t_column where keyid='rpcol'");
		}
	}
}
