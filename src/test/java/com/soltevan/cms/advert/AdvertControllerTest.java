/*
 * Drives the advert console over HTTP as an admin and checks the ad.js script that publishing
 * writes for site sfb. Two fixed top-left adverts and one floating advert are added through
 * saveOrUpdate, and the second fixed one is then switched off by an edit. publishAll regenerates
 * the script, and a single publish by key adds the disabled advert back. The steps must run in
 * this order, because each assertion on ad.js depends on the rows the earlier posts left in
 * t_advert.
 */
package com.soltevan.cms.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;
import com.soltevan.cms.store.StoreDisk;
import com.soltevan.platform.util.SpringContextUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AdvertControllerTest {

	@Test
	public void advertsAreManagedAndPublishedAsAdJs() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		assertTrue(admin.get("/myconsole/advert").contains("tl:左上"));
		// Form fields shared by both fixed adverts; each pass of the loop below appends the
		// content and position pairs.
		String[] common = { "oper", "add", "advert.siteid", "sfb", "advert.adverttype", "fix", "advert.tstate", "true", "advert.advertwidth", "100",
				"advert.advertheight", "50", "advert.adverttop", "0", "advert.advertleft", "0", "advert.delayhide", "0" };
		for (String content : new String[] { "广告一", "广告二" }) {
			// copyOf pads the copy with four nulls, which the next four lines fill, giving
			// common.length + 4 entries.
			String[] form = java.util.Arrays.copyOf(common, common.length + 4);
			form[common.length] = "advert.advertcontent";
			form[common.length + 1] = content;
			form[common.length + 2] = "advert.advertposition";
			form[common.length + 3] = "tl";
			assertEquals("true", admin.post("/myconsole/advert/saveOrUpdate", form));
		}
		assertEquals("true", admin.post("/myconsole/advert/saveOrUpdate", "oper", "add", "advert.siteid", "sfb", "advert.adverttype", "float",
				"advert.tstate", "true", "advert.advertwidth", "100", "advert.advertheight", "50", "advert.advertcontent", "第一行\n第二行"));
		String keyid = Db.queryStr("select keyid from t_advert where advertcontent='广告二'");
		assertEquals("true", admin.post("/myconsole/advert/saveOrUpdate", "oper", "edit", "advert.keyid", keyid, "advert.tstate", "false"));
		File adJs = new File(((StoreDisk) SpringContextUtil.getApplicationContext().getBean("publishStore")).getDiskPath() + "/sfb/json/ad.js");
		// Removing the old file first means the read below only succeeds if publishAll wrote the
		// file anew.
		adJs.delete();
		assertEquals("true", admin.post("/myconsole/advert/publishAll"));
		String js = new String(Files.readAllBytes(adJs.toPath()), "UTF-8");
		// The advert edited to tstate false is left out, while the enabled one appears as a JSON
		// content field.
		assertTrue(js.contains("\"content\":\"广告一\"") && !js.contains("广告二"));
		// The line break in the floating advert's content is written escaped, as backslash-n,
		// inside the script.
		assertTrue(js.contains("第一行\\n第二行"));
		// Publishing one advert by its key puts the disabled advert into the script next to the
		// others.
		assertEquals("true", admin.post("/myconsole/advert/publish", "advertKeyID", keyid));
		js = new String(Files.readAllBytes(adJs.toPath()), "UTF-8");
		assertTrue(js.contains("广告二") && js.contains("广告一"));
	}
}
