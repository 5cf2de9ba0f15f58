package com.soltevan.cms.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.jfinal.kit.PathKit;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;
import com.soltevan.cms.store.StoreDisk;
import com.soltevan.platform.util.SpringContextUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** skins, the labels workbench, the layout designer and its widgets */
public class TemplateToolsTest {

	/**
	 * Keyid of the seeded template group whose files these tests use: list.html, style.css and its
	 * skins.
	 */
	private static final String GROUP = "372b1dfdab204181b9b4f943a8e926a6";

	/**
	 * Skins are listed per group key. Saving a skin changes its stored content, and setting it
	 * writes that content into the site's css/style.css under the "storeDisk" folder.
	 */
	@Test
	public void skinsAreEditedAndAppliedToTheSite() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "sfb");
		assertTrue(admin.get("/myconsole/skin").contains("皮肤"));
		// For group key "1", blue.css comes first.
		JSONArray skins = admin.json("/myconsole/skin/getByPage?page=1&rows=10&templateGroupKeyID=1").getJSONArray("rows");
		assertEquals("blue.css", skins.getJSONObject(0).getString("FileName"));
		String skinID = skins.getJSONObject(0).getString("KeyID");
		assertEquals("style.css", admin.json("/myconsole/skin/getByPageCss?page=1&rows=10&templateGroupKeyID=" + GROUP).getJSONArray("rows")
				.getJSONObject(0).getString("FileName"));
		assertTrue(admin.get("/myconsole/skin/edit?type=skin&skinID=" + skinID).contains("#eef4fb"));
		String css = "body { background: #fffbe6; }";
		admin.post("/myconsole/skin/save", "type", "skin", "skinID", skinID, "tempContent", css);
		// Path that setting a skin writes to: sfb/templateresource/GROUP/css/style.css. Its folder
		// is created first so the write has somewhere to go.
		File style = new File(((StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk")).getDiskPath()
				+ "/sfb/templateresource/" + GROUP + "/css/style.css");
		style.getParentFile().mkdirs();
		assertEquals("使用成功", admin.post("/myconsole/skin/set", "skinID", "blue.css"));
		// An unknown skin name gets a different reply.
		assertNotEquals("使用成功", admin.post("/myconsole/skin/set", "skinID", "green.css"));
		// style.css now holds the content saved to the skin just before, not its original colour.
		assertTrue(new String(Files.readAllBytes(style.toPath()), "UTF-8").contains("#fffbe6"));
		assertEquals("true", admin.post("/myconsole/skin/saveOrUpdate", "oper", "add", "skin.filename", "red.css", "skin.type", "skin",
				"skin.templategroupkeyid", GROUP));
		// Adding red.css under GROUP brings its skin count to 2.
		assertEquals(2, admin.json("/myconsole/skin/getByPage?page=1&rows=10&templateGroupKeyID=" + GROUP).getIntValue("records"));
	}

	/**
	 * The workbench renders a template with objid marks on its elements and loads its script.
	 * selectLabel offers only the labels that fit the element and type.
	 */
	@Test
	public void labelsWorkbenchInstrumentsATemplateAndOffersItsLabels() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "gszz");
		String tempID = Db.queryStr("select keyid from t_template where filename='list.html' and templategroupkeyid=?", GROUP);
		assertTrue(admin.get("/myconsole/dynamic?tempID=" + tempID).contains("workbench?tempID=" + tempID));
		String bench = admin.get("/myconsole/dynamic/workbench?tempID=" + tempID);
		// The body element carries objid 7, which the label and edit calls below refer to.
		assertTrue(bench.contains("<body objid=\"7\">"));
		assertTrue(bench.contains("/assets/lib/dynamic/custom_new.js"));
		admin.get("/assets/lib/dynamic/custom_new.js");
		assertEquals(200, admin.status);
		// For a list, the column article list is offered but the latest-info label is not. The
		// column ID tz of the current site is included.
		String label = admin.get("/myconsole/dynamic/selectLabel?objID=7&labelType=list");
		assertTrue(label.contains("本栏目文章列表"));
		assertFalse(label.contains("栏目最新信息"));
		assertTrue(label.contains("\"columnid\":\"tz\""));
		assertTrue(admin.get("/myconsole/dynamic/edit?objID=7").contains("编辑元素 7"));
	}

	@Test
	public void pagesAreDesignedWithWidgets() throws Exception {
		// Two widgets are added, and a page template is created in the current site's folder,
		// designed, saved and deleted.
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "gszz");
		assertTrue(admin.get("/myconsole/widget").contains("01:信息列表"));
		// The widget code contains ${ctx}, which the design page renders below.
		assertEquals("true", admin.post("/myconsole/widget/saveOrUpdate", "oper", "add", "widget.widgetname", "新闻列表", "widget.widgettype", "01",
				"widget.widgetcode", "<ul data-ctx=\"${ctx}\"></ul>"));
		assertEquals("true", admin.post("/myconsole/widget/saveOrUpdate", "oper", "add", "widget.widgetname", "栏目", "widget.widgettype", "02",
				"widget.widgetcode", "<nav></nav>"));
		// The count of 2 assumes no other widgets exist.
		assertEquals(2, admin.json("/myconsole/widget/getByPage?page=1&rows=10").getIntValue("records"));

		String siteKey = Db.queryStr("select keyid from t_site where siteid='gszz'");
		// The template's group key is the site's keyid, so the file goes to
		// WEB-INF/templates/<site keyid>.
		assertEquals("true", admin.post("/myconsole/design/saveOrUpdate", "oper", "add", "template.filename", "design.html",
				"template.templatename", "设计页", "template.templategroupkeyid", siteKey));
		String tempID = Db.queryStr("select keyid from t_template where filename='design.html'");
		String page = admin.get("/myconsole/design?tmpFile=design.html");
		// The widget code appears HTML-escaped with ${ctx} rendered empty, together with the
		// site's columns as JSON.
		assertTrue(page.contains("&lt;ul data-ctx=&quot;&quot;&gt;&lt;/ul&gt;") && page.contains("\"ColumnID\":\"tz\""));
		assertEquals("保存成功", admin.post("/myconsole/design/save", "tmpFile", "design.html", "layout", "<div>设计的布局</div>", "layoutData", "[1]"));
		// An empty file name makes the save fail.
		assertEquals("保存失败", admin.post("/myconsole/design/save", "tmpFile", "", "layout", "<div>设计的布局</div>", "layoutData", "[1]"));
		File designed = new File(PathKit.getWebRootPath() + "/WEB-INF/templates/" + siteKey + "/design.html");
		assertTrue(new String(Files.readAllBytes(designed.toPath()), "UTF-8").contains("<div>设计的布局</div>"));
		// Reopening the designer returns the saved layoutData "[1]".
		assertTrue(admin.get("/myconsole/design?tmpFile=design.html").contains("[1]"));
		assertEquals("true", admin.post("/myconsole/design/saveOrUpdate", "oper", "del", "keyid", tempID));
		// Deleting the template also removes its file.
		assertFalse(designed.exists());
	}
}
