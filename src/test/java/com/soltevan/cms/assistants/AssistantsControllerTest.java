/*
 * Saves a client id and secret through the assistants console, then checks that both the
 * assistants page and the config.js written by WZAJsonJob carry a 32-hex-digit access token. The
 * job is run directly with a null context, and its output is read from the publish store's disk
 * path under sfb/json.
 */
package com.soltevan.cms.assistants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltevan.WebClient;
import com.soltevan.cms.statics.job.WZAJsonJob;
import com.soltevan.cms.store.StoreDisk;
import com.soltevan.platform.util.SpringContextUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Tokens come from the Baidu OAuth stand-in (stubs/webhosts, setting baiduTokenUrl), which knows client cms-demo. */
public class AssistantsControllerTest {

	/**
	 * Group 1 captures the token; any run of non-word characters, such as quotes, a colon or an
	 * equals sign, may sit between the name and the 32 lowercase hex digits.
	 */
	private final Pattern token = Pattern.compile("baidu_access_token\\W+([0-9a-f]{32})");

	@Test
	public void theBaiduSettingsAreSavedAndATokenIsFetchedForThePageAndEachSite() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		assertEquals("保存成功", admin.post("/myconsole/assistants/save", "assistants.client_id", "cms-demo", "assistants.client_secret", "3fcaa8870f85776b"));
		assertTrue(admin.get("/myconsole/assistants/config").contains("value=\"cms-demo\""));
		String page = admin.get("/myconsole/assistants?service=tts");
		Matcher m = token.matcher(page);
		// The whole page is the failure message, so a missing token shows what was rendered.
		assertTrue(page, m.find() && page.contains("服务：tts"));

		new WZAJsonJob().runJob(null);
		String publish = ((StoreDisk) SpringContextUtil.getApplicationContext().getBean("publishStore")).getDiskPath();
		String config = new String(Files.readAllBytes(new File(publish, "sfb/json/config.js").toPath()), "UTF-8");
		m = token.matcher(config);
		// The file must open as a JavaScript var assignment and also contain the token.
		assertTrue(config, config.startsWith("var opt=") && m.find());
	}
}
