/*
 * Checks tamper-proofing, which writes a ".md5" file next to files in the "storeDisk" folder.
 * Generate covers existing files, a new file gets one while the feature is on, and none appears
 * after it is turned off. The files appear asynchronously, so the md5 helper polls for them.
 */
package com.soltevan.cms.tamper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jfinal.kit.HashKit;
import com.soltevan.WebClient;
import com.soltevan.cms.store.StoreDisk;
import com.soltevan.platform.util.SpringContextUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class TamperControllerTest {

	private File md5(File file, boolean appears) throws Exception {
		File md5 = new File(file.getPath() + ".md5");
		// Waits up to 100 × 100 ms = 10 s for the file's existence to match appears, then asserts,
		// naming the file in the message.
		for (int i = 0; i < 100 && md5.exists() != appears; i++) {
			Thread.sleep(100);
		}
		assertEquals(file + ".md5", appears, md5.exists());
		return md5;
	}

	@Test
	public void publishedFilesGetMd5WatermarksWhenTamperProofingIsOn() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		File publish = new File(((StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk")).getDiskPath());
		File existing = new File(publish, "tamper/existing.html");
		existing.getParentFile().mkdirs();
		Files.write(existing.toPath(), "<p>已发布</p>".getBytes("UTF-8"));

		assertTrue(admin.get("/myconsole/tamper").contains("name=\"tamper.open\" value=\"false\""));
		assertEquals("true", admin.post("/myconsole/tamper/saveOrUpdate", "tamper.open", "true"));
		assertEquals("执行成功", admin.post("/myconsole/tamper/generate"));
		// The content is the md5 of "md5:" plus the file name, here "md5:existing.html".
		assertEquals(HashKit.md5("md5:existing.html"), new String(Files.readAllBytes(md5(existing, true).toPath()), "UTF-8"));

		File changed = new File(publish, "tamper/sub/changed.html");
		changed.getParentFile().mkdirs();
		Thread.sleep(500);
		Files.write(changed.toPath(), "<p>被改动</p>".getBytes("UTF-8"));
		md5(changed, true);

		admin.post("/myconsole/tamper/saveOrUpdate", "tamper.open", "false");
		File later = new File(publish, "tamper/later.html");
		// Removes any earlier file so that a missing file can only mean none was written after the
		// switch-off.
		new File(later.getPath() + ".md5").delete();
		Files.write(later.toPath(), "<p>关闭后</p>".getBytes("UTF-8"));
		// Waits a second so a late file would already have appeared before the check for its
		// absence.
		Thread.sleep(1000);
		md5(later, false);
	}
}
