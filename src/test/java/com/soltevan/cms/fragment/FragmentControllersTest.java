/*
 * Exercises page fragments from the console. It initialises fragment definitions for the current
 * site and adds a parameter. It then creates an instance that fills the parameter, binds the
 * instance into a page area, and checks the rendered page and the delete cascade. A second test
 * checks that a newly inserted user gets 403 from each fragment grid. The site chosen with
 * changeCurrentSite decides which grid rows are visible.
 */
package com.soltevan.cms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import org.junit.Test;

public class FragmentControllersTest {

	@Test
	public void fragmentsWithParametersAreInstancedAndBoundToAnArea() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "sfb");
		assertTrue(admin.get("/myconsole/fragment").contains("页面片段：司法部"));
		// initFragment runs twice, yet the list below holds each fragment id once, so repeating it
		// adds no rows.
		admin.post("/myconsole/fragment/initFragment");
		admin.post("/myconsole/fragment/initFragment");
		JSONArray fragments = admin.json("/myconsole/fragment/getByPage?page=1&rows=20&sidx=FragmentID").getJSONArray("rows");
		// Sorting by FragmentID makes the exact JSON array comparison stable.
		assertEquals("[\"head(title)\",\"links\",\"nav\",\"news\"]", JSONArray.toJSONString(fragments.stream().map(f -> ((JSONObject) f).getString("FragmentID")).toArray()));
		// The links fragment's database key is the foreign key its parameter and instances refer
		// to.
		String links = Db.queryStr("select keyid from t_fragment where siteid='sfb' and fragmentid='links'");

		assertTrue(admin.json("/myconsole/fragmentParam/saveOrUpdate2", "oper", "add", "fragmentParam.fragmentkeyid", links, "fragmentParam.paramname", "Title",
				"fragmentParam.paramdesc", "标题", "fragmentParam.paramtype", "text", "fragmentParam.formtype", "text").getBoolean("state"));
		assertEquals(1, admin.json("/myconsole/fragmentParam/getByPage?page=1&rows=10&fragmentKeyID=" + links).getIntValue("records"));
		// The instance form is built from the parameters, and the name saved as Title appears
		// there as title.
		assertTrue(admin.get("/myconsole/fragmentInstance/frame?fragmentKeyID=" + links).contains("\"name\":\"title\""));
		// These are the form fields shared by the add and the edit; fragmentInstance.title carries
		// the value of the parameter defined above.
		String[] form = { "fragmentInstance.fragmentkeyid", links, "fragmentInstance.fragmentid", "links", "fragmentInstance.siteid", "sfb",
				"fragmentInstance.instancename", "友情链接", "fragmentInstance.instancedesc", "", "fragmentInstance.title", "相关网站" };
		// concat puts oper and an empty keyid before the form, and the reply returns the generated
		// key.
		JSONObject instance = admin.json("/myconsole/fragmentInstance/saveOrUpdate2", concat(new String[] { "oper", "add", "fragmentInstance.keyid", "" }, form));
		String instanceID = instance.getString("keyid");
		JSONObject row = admin.json("/myconsole/fragmentInstance/getByPage?page=1&rows=10&fragmentKeyID=" + links).getJSONArray("rows").getJSONObject(0);
		assertEquals("相关网站", row.getString("title"));
		assertEquals(instanceID, row.getString("KeyID"));
		// Saving the same form as an edit must leave exactly one parameter value row, not two.
		admin.json("/myconsole/fragmentInstance/saveOrUpdate2", concat(new String[] { "oper", "edit", "fragmentInstance.keyid", instanceID }, form));
		JSONObject values = admin.json("/myconsole/fragmentInstanceValue/getByPage?page=1&rows=10&instanceKeyID=" + instanceID);
		assertEquals(1, values.getIntValue("records"));
		assertEquals("title", values.getJSONArray("rows").getJSONObject(0).getString("ParamName"));

		// The area page lists instances as key:name options, so the new instance can be bound.
		assertTrue(admin.get("/myconsole/frangmentArea").contains(instanceID + ":友情链接"));
		admin.post("/myconsole/frangmentArea/initArea");
		JSONObject area = admin.json("/myconsole/frangmentArea/getByPage?page=1&rows=10").getJSONArray("rows").getJSONObject(0);
		assertEquals("main", area.getString("AreaID"));
		assertTrue(admin.json("/myconsole/fragmentBind/saveOrUpdate2", "oper", "add", "fragmentBind.areakeyid", area.getString("KeyID"),
				"fragmentBind.areaid", "main", "fragmentBind.bindfragment", instanceID, "fragmentBind.sortid", "1").getBoolean("state"));
		assertEquals(1, admin.json("/myconsole/fragmentBind/getByPage?page=1&rows=10&areaKeyID=" + area.getString("KeyID")).getIntValue("records"));
		// another site's area shows no bindings
		admin.post("/myconsole/site/changeCurrentSite", "ID", "hlwz");
		assertEquals(0, admin.json("/myconsole/fragmentBind/getByPage?page=1&rows=10&areaKeyID=" + area.getString("KeyID")).getIntValue("records"));
		admin.post("/myconsole/site/changeCurrentSite", "ID", "sfb");
		// A client that has not logged in renders the site's home page, which must show the
		// instance's title value.
		assertTrue(new WebClient().get("/sfb/index.html").contains("<h2>相关网站</h2>"));
		// Deleting the instance must also remove its parameter value rows.
		assertTrue(admin.json("/myconsole/fragmentInstance/saveOrUpdate2", "oper", "del", "keyid", instanceID).getBoolean("state"));
		assertEquals(0, Db.queryLong("select count(*) from t_fragmentinstancevalue where instancekeyid=?", instanceID).intValue());
	}

	@Test
	public void aUserWithoutFragmentPermissionsIsRefused() throws Exception {
		WebClient.base();
		// insert ignore lets this fixed user id be inserted again when another test already
		// created it.
		Db.update("insert ignore into t_user(keyid, userid, username, password) values('e0000000000000000000000000000023', 'clerk', '办事员', md5('clerk1'))");
		WebClient clerk = new WebClient().login("clerk", "clerk1");
		for (String grid : new String[] { "fragmentBind", "fragmentParam", "fragmentInstance", "fragmentInstanceValue" }) {
			clerk.get("/myconsole/" + grid + "/getByPage?page=1&rows=10");
			assertEquals(grid, 403, clerk.status);
		}
	}

	/**
	 * Returns a new array holding a's items followed by b's, used to put oper and keyid pairs
	 * before the shared form fields.
	 */
	private static String[] concat(String[] a, String[] b) {
		String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
