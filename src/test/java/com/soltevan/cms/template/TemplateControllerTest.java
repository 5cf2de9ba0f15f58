/*
 * Covers template groups and templates through the console. It checks group numbering, zip upload
 * into WEB-INF/templates/<group keyid>, css files being registered as skins, editing, the
 * workbench view, and typing and listing templates. The group created here is used by every later
 * step and deleted at the end.
 */
package com.soltevan.cms.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;
import com.soltevan.WebClient;
import com.soltevan.core.MyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class TemplateControllerTest {

	/** a zip holding index.html (with a stylesheet from another host) and css/site.css */
	private byte[] zip() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Closing the stream writes the zip's central directory, and toByteArray runs after that;
		// without the close the bytes would not form a complete zip.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("index.html"));
			out.write("<html><head><link rel=\"stylesheet\" href=\"https://cdn.example.org/site.css\"></head><body><p th:fragment=\"hello\">你好</p></body></html>"
					.getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("css/site.css"));
			out.write("body{}".getBytes("UTF-8"));
		}
		return zip.toByteArray();
	}

	@Test
	public void templateGroupsAndTemplatesAreUploadedEditedAndChecked() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		assertTrue(admin.get("/myconsole/templategroup").contains("模板组"));
		// Saves every group and empties the table to see which number a group gets on an empty
		// table. The rows are put back before the assertion, so a failure does not leave the table
		// empty.
		List<Record> groups = Db.find("select * from t_templategroup");
		Db.update("delete from t_templategroup");
		admin.json("/myconsole/templategroup/saveOrUpdate2", "oper", "add", "templateGroup.templategroupname", "第一个模板组");
		Integer firstID = Db.queryInt("select TemplateGroupID from t_templategroup");
		Db.update("delete from t_templategroup");
		for (Record g : groups) {
			Db.save("t_templategroup", "KeyID", g);
		}
		assertEquals(Integer.valueOf(1), firstID);
		JSONObject group = admin.json("/myconsole/templategroup/saveOrUpdate2", "oper", "add", "templateGroup.templategroupname", "新模板组");
		String groupID = group.getString("keyid");
		// With the restored rows in place, the next group is expected to get number 2.
		assertEquals(2, Db.queryInt("select TemplateGroupID from t_templategroup where keyid=?", groupID).intValue());
		assertTrue(admin.json("/myconsole/templategroup/saveOrUpdate2", "oper", "edit", "templateGroup.keyid", groupID,
				"templateGroup.templategroupname", "新模板组二").getBoolean("state"));

		// A temporary site using the new group, so the upload below goes into the current site's
		// group. The site is removed right after.
		Db.update("insert into t_site(keyid, siteid, sitename, templategroupkeyid) values('tgsite', 'tgsite', '模板组站点', ?)", groupID);
		admin.post("/myconsole/site/changeCurrentSite", "ID", "tgsite");
		admin.upload("/myconsole/templategroup/upload", "file", "tpl.zip", zip());
		Db.update("delete from t_site where keyid='tgsite'");
		assertTrue(new File(MyUtil.getWebinfPath() + "templates/" + groupID + "/index.html").isFile());
		assertEquals(1, Db.queryLong("select count(*) from t_template where templategroupkeyid=? and filename='index.html'", groupID).intValue());
		// Uploading the same zip again with an explicit group key still leaves one template row,
		// which the page count below checks.
		assertEquals("上传成功", admin.upload("/myconsole/template/upload", "file", "tpl.zip", zip(), "templateGroupKeyID", groupID));
		assertTrue(new File(MyUtil.getWebinfPath() + "templates/" + groupID + "/index.html").isFile());
		JSONArray templates = admin.json("/myconsole/template/getByPage?page=1&rows=10&templateGroupKeyID=" + groupID).getJSONArray("rows");
		assertEquals(1, templates.size());
		String tempID = templates.getJSONObject(0).getString("KeyID");
		// css/site.css from the zip is registered as a css skin of the group.
		assertEquals(1, Db.queryLong("select count(*) from t_skin where templategroupkeyid=? and type='css' and filename='site.css'", groupID).intValue());
		// The edit page shows the template source HTML-escaped.
		assertTrue(admin.get("/myconsole/template/edit?tempID=" + tempID).contains("&lt;p th:fragment=&quot;hello&quot;&gt;"));
		String bench = admin.get("/myconsole/dynamic/workbench?tempID=" + tempID);
		// The workbench leaves the absolute stylesheet URL as it is and does not prefix it with a
		// path.
		assertTrue(bench.contains("href=\"https://cdn.example.org/site.css\"") && !bench.contains("/https:"));
		// The content is posted HTML-escaped and written to the file unescaped.
		assertEquals("保存成功", admin.post("/myconsole/template/save", "tempID", tempID, "tempContent", "&lt;p&gt;改过&lt;/p&gt;"));
		assertEquals("<p>改过</p>", new String(Files.readAllBytes(new File(MyUtil.getWebinfPath() + "templates/" + groupID + "/index.html").toPath()), "UTF-8"));
		// query answers "NO" until the template is given a type, then "OK".
		assertEquals("NO", admin.get("/myconsole/template/query?tempID=" + tempID));
		assertEquals("true", admin.post("/myconsole/template/saveOrUpdate", "oper", "edit", "template.keyid", tempID, "template.templatetype", "首页",
				"template.templatename", "新首页"));
		assertEquals("OK", admin.get("/myconsole/template/query?tempID=" + tempID));
		assertTrue(admin.get("/myconsole/template/getTemplateListBySiteID?ID=gszz&type=首页").contains(":首页"));
		assertTrue(admin.json("/myconsole/templategroup/saveOrUpdate2", "oper", "del", "keyid", groupID).getBoolean("state"));
	}
}
