/*
 * Checks that adding transform=Traditional to a request switches the login page to traditional
 * characters, that the same client keeps getting them afterwards, and that a new client does not.
 */
package com.soltevan.cms.transform;

import static org.junit.Assert.assertTrue;

import com.soltevan.WebClient;

import org.junit.Test;

public class TransformFilterTest {

	@Test
	public void pageComesBackInTraditionalChineseForTheSession() throws Exception {
		WebClient client = new WebClient();
		assertTrue(client.get("/login").contains("内容管理系统登录"));
		assertTrue(client.get("/login?transform=Traditional").contains("內容管理系統登錄"));
		// There is no parameter on this request, so the traditional text can only come from state
		// kept for this client by the earlier request.
		assertTrue(client.get("/login").contains("內容管理系統登錄"));
		assertTrue(new WebClient().get("/login").contains("内容管理系统登录"));
	}
}
