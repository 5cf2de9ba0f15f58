/*
 * Creates an RSS group and a column feed through the console and releases an article into that
 * column. It then runs the RSS job directly and reads the XML written under the publish store's
 * disk path at site/column/rss.xml. It also checks that the job is registered with the default
 * scheduler.
 */
package com.soltevan.cms.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.WebClient;
import com.soltevan.cms.statics.job.RssJob;
import com.soltevan.cms.store.StoreDisk;
import com.soltevan.platform.util.SpringContextUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

public class RssControllerTest {

	@Test
	public void feedsAreGroupedAndWrittenAsRssXml() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		admin.post("/myconsole/site/changeCurrentSite", "ID", "sfb");
		assertTrue(admin.get("/myconsole/rssgroup").contains("RSS 分组"));
		// saveOrUpdate2 replies with JSON holding the new keyid, which links the feed to its
		// group.
		JSONObject group = admin.json("/myconsole/rssgroup/saveOrUpdate2", "oper", "add", "rssGroup.rssgroupname", "新闻订阅", "rssGroup.sortid", "1");
		String groupID = group.getString("keyid");
		assertTrue(admin.get("/myconsole/rss").contains("gwyxw:国务院新闻"));
		assertEquals("true", admin.post("/myconsole/rss/saveOrUpdate", "oper", "add", "rss.rssname", "国务院新闻订阅", "rss.rssdesc", "最新的国务院新闻",
				"rss.columnid", "gwyxw", "rss.rssgroupkeyid", groupID));
		assertEquals(1, admin.json("/myconsole/rss/getByPage?page=1&rows=10&rssGroupKeyID=" + groupID).getIntValue("records"));
		admin.post("/myconsole/webinfo/release", "Oper", "add", "web.KeyID", "rss1", "web.ContentID", "rss1", "web.ColumnID", "gwyxw", "web.SiteID", "sfb",
				"web.Title", "订阅的新闻", "editorValue", "<p>新闻正文</p>");

		// Runs the job on this thread with no execution context, so the file exists once the call
		// returns.
		new RssJob().runJob(null);
		File xml = new File(((StoreDisk) SpringContextUtil.getApplicationContext().getBean("publishStore")).getDiskPath() + "/sfb/gwyxw/rss.xml");
		// Read as UTF-8 so the titles can be matched.
		String rss = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
		assertTrue(rss.contains("<title>国务院新闻订阅</title>") && rss.contains("<title>订阅的新闻</title>"));
		assertTrue(StdSchedulerFactory.getDefaultScheduler().checkExists(JobKey.jobKey("RssJob")));
	}
}
