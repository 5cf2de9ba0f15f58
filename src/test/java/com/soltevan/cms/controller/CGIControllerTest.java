/*
 * Exercises the public /cgi API. Pushing links needs a logged-in user, and posting the same two
 * links twice stores only two rows in column tz of site gszz. Anonymous reads of columns, article
 * lists and one article's content then see those rows. Turning the readPerm setting on empties an
 * anonymous list, and version data is read without login.
 */
package com.soltevan.cms.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.kit.PropKit;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

public class CGIControllerTest {

	@Test
	public void publicContentApiAndPushedLinks() throws Exception {
		WebClient visitor = new WebClient();
		String links = "[{\"title\":\"链接一\",\"pubDate\":\"2026-12-01\",\"link\":\"http://127.0.0.1/a\",\"description\":\"摘要一\",\"author\":\"甲\"},"
				+ "{\"title\":\"链接二 null 值\",\"pubDate\":\"2026-12-02\",\"link\":\"http://127.0.0.1/b\",\"description\":\"摘要二\",\"author\":\"乙\"}]";
		// links are pushed by a logged-in user who may write articles
		visitor.post("/cgi/publishLink", "json", links);
		// An anonymous push is redirected to the login page and stores nothing.
		assertTrue(visitor.location.endsWith("/login"));
		assertEquals(0, Db.queryLong("select count(*) from t_web where siteid='gszz' and columnid='tz' and urlpriority='linkurl'").intValue());
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/cgi/publishLink", "json", links);
		assertEquals(200, admin.status);
		// A second push of the same links must not duplicate them: the count stays at 2.
		admin.post("/cgi/publishLink", "json", links);
		assertEquals(2, Db.queryLong("select count(*) from t_web where siteid='gszz' and columnid='tz' and urlpriority='linkurl'").intValue());

		JSONObject columns = JSONObject.parseObject(visitor.get("/cgi/getColumns?siteID=gszz"));
		assertTrue(columns.getBoolean("state"));
		assertTrue(columns.toJSONString().contains("\"通知\""));
		JSONArray infos = JSONObject.parseObject(visitor.get("/cgi/getInfos?siteID=gszz&columnID=tz&pageSize=50")).getJSONArray("data");
		// A title containing the word null comes back as written.
		assertTrue(infos.toJSONString().contains("链接二 null 值"));
		String keyid = Db.queryStr("select keyid from t_web where title='链接一'");
		JSONObject info = JSONObject.parseObject(visitor.get("/cgi/getInfoContent?webKeyID=" + keyid));
		assertEquals("链接一", info.getJSONObject("data").getString("title"));
		// An empty siteID makes the list call report state false.
		assertEquals(false, JSONObject.parseObject(visitor.get("/cgi/getInfos?siteID=&columnID=tz")).getBoolean("state"));
		visitor.get("/cgi");
		assertTrue(visitor.location.endsWith("/cgidoc/index.htm"));
		assertTrue(visitor.get("/cgidoc/index.htm").contains("publishLink"));
	}

	@Test
	public void articleListsWithReadPermissionAreThoseAVisitorMayRead() throws Exception {
		WebClient.base();
		// The flag is set on the live Properties object that PropKit holds, so the request below
		// sees it; the finally block sets it back to false so later tests keep the default.
		java.util.Properties settings = PropKit.use("myconfig.properties").getProperties();
		settings.setProperty("readPerm", "true");
		try {
			JSONObject infos = JSONObject.parseObject(new WebClient().get("/cgi/getInfos?siteID=gszz&columnID=tz"));
			assertTrue(infos.getBoolean("state"));
			// With read permission on, an anonymous visitor gets an empty list, though the column
			// holds the links pushed above.
			assertEquals(0, infos.getJSONArray("data").size());
		} finally {
			settings.setProperty("readPerm", "false");
		}
	}

	@Test
	public void appVersionsComeFromApkProperties() throws Exception {
		JSONObject versions = JSONObject.parseObject(new WebClient().get("/cgi/getVersion"));
		assertEquals("2.1.0", versions.getJSONObject("android").getString("version"));
		assertEquals("ios", versions.getJSONObject("ios").getString("platform"));
	}
}
