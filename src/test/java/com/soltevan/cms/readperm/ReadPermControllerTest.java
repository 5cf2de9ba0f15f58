package com.soltevan.cms.readperm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltevan.WebClient;

import org.junit.Test;

public class ReadPermControllerTest {

	@Test
	public void readPermissionIsGrantedToOrgsRolesAndUsersAndTakenBack() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		String resource = "resourceID=gwyxw&resourceType=column";
		assertEquals("设置权限成功", admin.post("/myconsole/readperm/saveReadPerm?" + resource, "permType", "org", "permID", "org", "checked", "true"));
		assertEquals("设置权限成功", admin.post("/myconsole/readperm/saveReadPerm?" + resource, "permType", "user",
				"permID", "9b2e4c6a8d0f41b3a5c7e9f1b3d5f7a9", "checked", "true"));
		String page = admin.get("/myconsole/readperm?" + resource);
		assertTrue(page.contains("{\"checked\":true,\"id\":\"org\",\"NAME\":\"本单位\",\"pId\":\"0\"}"));
		assertTrue(page.contains("{\"checked\":false,\"id\":\"a0d2c4e6f8b04a1c8e2f4a6c8e0b2d41\""));
		assertTrue(admin.get("/myconsole/readperm/getPermUser?orgID=org&" + resource)
				.contains("{\"checked\":true,\"id\":\"9b2e4c6a8d0f41b3a5c7e9f1b3d5f7a9\""));
		assertEquals("<option value='org'>本单位</option>", admin.get("/myconsole/readperm/getPermOrg"));
		assertEquals("设置权限成功", admin.post("/myconsole/readperm/saveReadPerm?" + resource, "permType", "org", "permID", "org", "checked", "false"));
		assertTrue(admin.get("/myconsole/readperm?" + resource).contains("{\"checked\":false,\"id\":\"org\""));
		assertEquals("设置权限失败", admin.post("/myconsole/readperm/saveReadPerm?" + resource, "permType", "org", "permID", "org", "checked", "false"));
	}
}
