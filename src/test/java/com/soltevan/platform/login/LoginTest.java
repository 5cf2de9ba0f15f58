/*
 * Checks login and permissions through HTTP status codes: a good login redirects to the main page,
 * while a wrong password or no session leaves the console redirecting. A logged-in user lacking a
 * permission gets 403.
 */
package com.soltevan.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

public class LoginTest {

	@Test
	public void adminLogsInAndOpensAConsolePage() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		// status and location belong to the last response, here the redirect that answers the
		// login post.
		assertEquals(302, admin.status);
		assertTrue(admin.location.endsWith("/login/main"));
		assertTrue(admin.get("/myconsole/dic_tag").contains("标签管理"));
		assertEquals(200, admin.status);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		WebClient client = new WebClient();
		assertTrue(client.post("/login/login", "userid", "admin", "password", "admin").contains("用户名或密码错误"));
		client.get("/myconsole/dic_tag");
		assertEquals(302, client.status);
	}

	@Test
	public void consolePageWithoutLoginLeadsToLogin() throws Exception {
		WebClient client = new WebClient();
		client.get("/myconsole/dic_tag/getByTree");
		assertEquals(302, client.status);
		assertTrue(client.location.endsWith("/login"));
	}

	@Test
	public void actionNeedingAPermissionTheUserLacksIsRefused() throws Exception {
		WebClient.base();
		// The user is added straight into t_user and given nothing else, so the dic_tag page
		// answers it with 403.
		Db.update("insert into t_user(keyid, userid, username, password) values('e0000000000000000000000000000001', 'editor', '编辑', md5('editor1'))");
		WebClient editor = new WebClient().login("editor", "editor1");
		editor.get("/myconsole/dic_tag");
		assertEquals(403, editor.status);
		// an action without @RequiresPermissions stays open to any logged-in user
		editor.get("/myconsole/urlrulegroup/getByPage?page=1&rows=10");
		assertEquals(200, editor.status);
	}
}
