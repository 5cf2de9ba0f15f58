/*
 * Checks static publishing: pages are rendered into the folder of the "publishStore" bean and can
 * be pushed over SFTP to an Apache SSHD server started inside the test. Releases can also be
 * queued and then regenerated by StaticQueueJob. The JSON export jobs are run directly and their
 * files read back. The @Before method resolves the publish folder for every test, and generated
 * files are read relative to it as "<siteid>/...".
 */
package com.soltevan.cms.statics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;
import com.soltevan.cms.statics.job.ColumnJsonJob;
import com.soltevan.cms.statics.job.DataDicJsonJob;
import com.soltevan.cms.statics.job.HotWordJsonJob;
import com.soltevan.cms.statics.job.SiteDotJsonJob;
import com.soltevan.cms.statics.job.SiteJsonJob;
import com.soltevan.cms.statics.job.StaticQueueJob;
import com.soltevan.cms.store.StoreDisk;
import com.soltevan.platform.util.SpringContextUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.junit.Before;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

public class StaticControllerTest {

	/**
	 * Root folder of the "publishStore" bean, set before each test.
	 */
	private File publish;

	@Before
	public void publishFolder() throws Exception {
		WebClient.base();
		publish = new File(((StoreDisk) SpringContextUtil.getApplicationContext().getBean("publishStore")).getDiskPath());
	}

	private String read(File file) throws Exception {
		// Reads the whole file as UTF-8 text.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void sitesArePublishedStaticallyAndPushedOverSftp() throws Exception {
		// The server's virtual file system is rooted in this temp directory, so pushed files can
		// be checked with remote.resolve.
		Path remote = Files.createTempDirectory("sftp-root");
		SshServer sftp = SshServer.setUpDefaultServer();
		sftp.setHost("127.0.0.1");
		// Port 0 lets the OS pick a free port; getPort returns it below when the push settings are
		// saved.
		sftp.setPort(0);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Only the user name and password saved in the static settings below are accepted.
		sftp.setPasswordAuthenticator((user, password, session) -> "cms".equals(user) && "secret".equals(password));
		sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(remote));
		sftp.start();
		try {
			WebClient admin = new WebClient().login("admin", "admin123");
			admin.post("/myconsole/site/changeCurrentSite", "ID", "sfb");
			admin.post("/myconsole/webinfo/release", "Oper", "add", "web.KeyID", "st1", "web.ContentID", "st1", "web.ColumnID", "gwyxw",
					"web.SiteID", "sfb", "web.Title", "静态文章", "editorValue", "<p>静态正文</p>");
			admin.post("/myconsole/webinfo/refreshSession", "keyID", "st1", "columnID", "gwyxw");
			// The returned url is a path relative to the "storeDisk" root. Publishing is expected
			// to copy the file under the column's folder.
			String picture = JSONObject.parseObject(admin.upload("/myconsole/ueditor?action=uploadimage", "upfile", "static.png", new byte[] { 1, 2, 3, 4, 5 })).getString("url");
			// Push starts off.
			assertTrue(admin.get("/myconsole/static").contains("name=\"static.push\" value=\"false\""));
			// localDir points at the publish store folder, so generated pages land where the test
			// reads them. The host and port are those of the in-process server.
			assertEquals("保存成功", admin.post("/myconsole/static/save", "static.push", "true", "static.localDir", publish.getPath(),
					"static.host", "127.0.0.1", "static.port", "" + sftp.getPort(), "static.userName", "cms", "static.password", "secret",
					"static.serverDir", "/www"));
			// Using index.html as the mobile template makes the run also write a mobile copy under
			// sfb/mobile.
			Db.update("update t_column set mobilelisttemplet='index.html', mobilearticletemplet='index.html' where columnid='gwyxw'");
			assertEquals("所选站点不能为空", admin.post("/myconsole/static/run", "siteID", ""));
			// A full run covers the home page, all columns and the articles. Progress reads "100"
			// right after, so the run is complete when the call returns.
			assertEquals("操作成功", admin.post("/myconsole/static/run", "siteID", "sfb", "index", "on", "columnID", "all", "column", "on", "web", "on"));
			assertEquals("100", admin.get("/myconsole/static/getProgress"));
			// A second run covers only the articles of gwyxw.
			admin.post("/myconsole/static/run", "siteID", "sfb", "columnID", "gwyxw", "web", "on");
			byte[] stored = Files.readAllBytes(new File(((StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk")).getDiskPath() + picture).toPath());
			// The uploaded image's bytes appear unchanged under sfb/gwyxw plus its url path.
			assertArrayEquals(stored, Files.readAllBytes(new File(publish, "sfb/gwyxw" + picture).toPath()));
			String htmlurl = Db.queryStr("select htmlurl from t_web where keyid='st1'");
			assertTrue(read(new File(publish, "sfb" + htmlurl)).contains("<p>静态正文</p>"));
			assertTrue(read(new File(publish, "sfb/gwyxw/index.html")).contains("静态文章"));
			assertTrue(read(new File(publish, "sfb/gwyxw/index.html")).contains("<title>国务院新闻</title>"));
			// The mobile article is rendered with index.html, so it carries the site title rather
			// than the article layout.
			assertTrue(read(new File(publish, "sfb/mobile" + htmlurl)).contains("<title>司法部</title>"));
			assertTrue(read(new File(publish, "sfb/index.html")).contains("/templateresource/372b1dfdab204181b9b4f943a8e926a6/css/style.css"));
			// The stylesheet the home page links to is also copied into the site's output.
			assertTrue(new File(publish, "sfb/templateresource/372b1dfdab204181b9b4f943a8e926a6/css/style.css").isFile());
			// The pushed tree mirrors the publish folder below serverDir "/www".
			assertTrue(read(remote.resolve("www/sfb" + htmlurl).toFile()).contains("<p>静态正文</p>"));
			// The list template is set to a file name the test never creates, and the remote index
			// is deleted. The next column run must then not put a new index on the server.
			Db.update("update t_column set pclisttemplet='gone.html' where columnid='gwyxw'");
			Files.delete(remote.resolve("www/sfb/gwyxw/index.html"));
			admin.post("/myconsole/static/run", "siteID", "sfb", "columnID", "gwyxw", "column", "on");
			assertFalse(Files.exists(remote.resolve("www/sfb/gwyxw/index.html")));
		} finally {
			// Restores push off and the column's templates even when an assertion failed, so other
			// tests see the seeded settings.
			Db.update("update t_config set ConfigValue='false' where ConfigGroup='static' and ConfigKey='push'");
			Db.update("update t_column set pclisttemplet='list.html', mobilelisttemplet=null, mobilearticletemplet=null where columnid='gwyxw'");
			sftp.stop();
		}
	}

	@Test
	public void releasesAreQueuedAndRegeneratedAndTheJsonJobsWriteTheirFiles() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		// Queuing is switched on before the release. The queue row appears asynchronously, so the
		// loop below polls up to 50 × 100 ms = 5 s.
		admin.post("/myconsole/static/save", "static.open", "true");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "sfb");
		admin.post("/myconsole/webinfo/release", "Oper", "add", "web.KeyID", "st2", "web.ContentID", "st2", "web.ColumnID", "gwyxw",
				"web.SiteID", "sfb", "web.Title", "排队发布", "editorValue", "<p>排队正文</p>");
		for (int i = 0; i < 50 && Db.queryLong("select count(*) from t_webqueue where attrkeyid='st2'") == 0; i++) {
			Thread.sleep(100);
		}
		// Switched off again before asserting, because the setting persists for the other tests.
		admin.post("/myconsole/static/save", "static.open", "false");
		assertEquals(1, Db.queryLong("select count(*) from t_webqueue where attrkeyid='st2' and queuestate='todo'").intValue());
		new StaticQueueJob().runJob(null);
		assertEquals(0, Db.queryLong("select count(*) from t_webqueue where attrkeyid='st2' and queuestate='todo'").intValue());
		assertTrue(read(new File(publish, "sfb" + Db.queryStr("select htmlurl from t_web where keyid='st2'"))).contains("<p>排队正文</p>"));

		// A hot-word row with state 'true', which the hot.json check below expects to find.
		Db.update("insert into dic_hot(keyid, tname, tstate, topid, searchnum) values('sthot', '静态热词', 'true', 1, 9)");
		new SiteJsonJob().runJob(null);
		new ColumnJsonJob().runJob(null);
		new DataDicJsonJob().runJob(null);
		new HotWordJsonJob().runJob(null);
		new SiteDotJsonJob().runJob(null);
		// Each job writes one file under json/ in the publish folder, with the names the jobs use.
		assertTrue(read(new File(publish, "json/sites.json")).contains("\"siteid\":\"sfb\""));
		assertTrue(read(new File(publish, "json/columnss.json")).contains("\"columnid\":\"gwyxw\""));
		assertTrue(read(new File(publish, "json/datadic.json")).startsWith("["));
		assertTrue(read(new File(publish, "json/hot.json")).contains("静态热词"));
		// The row is removed once the jobs have read it.
		Db.update("delete from dic_hot where keyid='sthot'");
		// sfb shows a count of 0 in sitedot.json.
		assertTrue(read(new File(publish, "json/sitedot.json")).contains("\"sfb\":0"));
		// Each job is registered in the default scheduler under its class's simple name; the name
		// becomes the assertion message.
		for (String job : new String[] { "StaticQueueJob", "SiteJsonJob", "ColumnJsonJob", "DataDicJsonJob", "HotWordJsonJob", "SiteDotJsonJob" }) {
			assertTrue(job, StdSchedulerFactory.getDefaultScheduler().checkExists(JobKey.jobKey(job)));
		}
	}
}
