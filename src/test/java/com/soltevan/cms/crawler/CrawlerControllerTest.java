package com.soltevan.cms.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import java.util.List;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

/** The crawled site is the one that stubs/webhosts serves on 127.0.0.1:8990 (two list pages, three articles). */
public class CrawlerControllerTest {

	private static final String LIST = "http://127.0.0.1:8990/news/index.html";

	private List<String> titles(String columnid) {
		return Db.query("select title from t_web where columnid=? and crawlerhash is not null order by releasetime", columnid);
	}

	@Test
	public void aCrawlerSetUpInTheConsoleCrawlsBothListPagesWithChrome() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		assertTrue(admin.get("/myconsole/crawler").contains("Chrome:谷歌浏览器"));
		assertEquals("true", admin.post("/myconsole/crawler/saveOrUpdate", "oper", "add", "crawler.CrawlerName", "要闻", "crawler.CrawlerType", "list",
				"crawler.CrawlerMode", "Chrome", "crawler.InfoLinkSelect", "ul.news li", "crawler.ReleaseTimeSelect", "span"));
		String crawler = Db.queryStr("select keyid from t_crawler where crawlername='要闻'");
		assertEquals("true", admin.post("/myconsole/crawlercolumn/saveOrUpdate", "oper", "add", "crawlerColumn.CrawlerID", crawler,
				"crawlerColumn.SiteID", "sfb", "crawlerColumn.ColumnID", "gwyxw", "crawlerColumn.AccessURL", LIST, "crawlerColumn.PageNum", "2"));
		String[][] fields = { { "title", "h1" }, { "releasetime", ".time" }, { "content", "div.content" } };
		for (String[] f : fields) {
			admin.post("/myconsole/crawlerfield/saveOrUpdate", "oper", "add", "crawlerField.CrawlerID", crawler, "crawlerField.CrawlerFieldName", f[0],
					"crawlerField.CrawlerFieldSelect", f[1]);
		}
		assertEquals(3, admin.json("/myconsole/crawlerfield/getByPage?page=1&rows=10&crawlerID=" + crawler).getIntValue("records"));
		String column = admin.json("/myconsole/crawlercolumn/getByPage?page=1&rows=10&crawlerID=" + crawler).getJSONArray("rows").getJSONObject(0)
				.getString("KeyID");

		assertEquals("采集完成", admin.post("/myconsole/crawler/all"));
		assertEquals("采集完成", admin.post("/myconsole/crawler/run", "columnKeyID", column));
		assertEquals("[国务院关于进一步优化政务服务的通知, 国务院常务会议部署冬季安全生产工作, 关于做好2027年元旦春节期间有关工作的通知]",
				titles("gwyxw").toString());
		assertEquals("2026-12-12 09:30:00", Db.queryStr("select releasetime from t_web where title='国务院常务会议部署冬季安全生产工作' and columnid='gwyxw'"));
		String picture = Db.queryStr("select titlepicurl from t_web where title='国务院常务会议部署冬季安全生产工作' and columnid='gwyxw'");
		WebClient visitor = new WebClient();
		visitor.get(picture.substring(picture.indexOf("/file/")));
		assertEquals(picture, 200, visitor.status);
		assertEquals("pic.png", Db.queryStr("select filename from t_webfile where realpath=?", picture.substring(picture.indexOf("/file/"))));

		admin.post("/myconsole/crawler/all", "columnKeyIDs[]", column);
		assertEquals(3, titles("gwyxw").size());
	}

	@Test
	public void theScheduledCrawlerJobCrawlsItsCrawlerWithJsoup() throws Exception {
		WebClient.base();
		StdSchedulerFactory.getDefaultScheduler().triggerJob(JobKey.jobKey("CrawlerJob"));
		for (int i = 0; i < 100 && titles("tz").size() < 3; i++) {
			Thread.sleep(200);
		}
		assertEquals(3, titles("tz").size());
		assertTrue(Db.queryStr("select webcontent from t_webcontent c join t_web w on w.contentid=c.keyid where w.title=? and w.columnid='tz'",
				"国务院常务会议部署冬季安全生产工作").contains("各地区、各部门要认真贯彻落实"));
	}
}
