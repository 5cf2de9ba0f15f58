/*
 * Drives the crawler module end to end and checks what lands in t_web, t_webcontent and t_webfile.
 * The first test sets up a crawler through the admin console. The second fires the scheduled job.
 * The third serves its own pages from an in-process HTTP server and inserts the crawler rows
 * directly. Each setup needs a crawler row, a column binding (start URL and page count) and field
 * selectors keyed by the crawler id. The setup then triggers a crawl and reads results back
 * through titles.
 */
package com.soltevan.cms.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

/** The crawled site is the one that stubs/webhosts serves on 127.0.0.1:8990 (two list pages, three articles). */
public class CrawlerControllerTest {

	private static final String LIST = "http://127.0.0.1:8990/news/index.html";

	/**
	 * Only rows with a crawlerhash are counted, so articles not produced by a crawler stay out.
	 * Ordering by releasetime makes the expected list strings stable.
	 */
	private List<String> titles(String columnid) {
		return Db.query("select title from t_web where columnid=? and crawlerhash is not null order by releasetime", columnid);
	}

	@Test
	public void aCrawlerSetUpInTheConsoleCrawlsBothListPagesWithChrome() throws Exception {
		WebClient admin = new WebClient().login("admin", "admin123");
		// The console page must offer, as an id:label option, the mode value the crawler saved
		// below uses.
		assertTrue(admin.get("/myconsole/crawler").contains("Chrome:谷歌浏览器"));
		assertEquals("true", admin.post("/myconsole/crawler/saveOrUpdate", "oper", "add", "crawler.CrawlerName", "要闻", "crawler.CrawlerType", "list",
				"crawler.CrawlerMode", "Chrome", "crawler.InfoLinkSelect", "ul.news li", "crawler.ReleaseTimeSelect", "span"));
		// The save reply carries only "true", so the generated keyid is read back by name to link
		// the column and fields to it.
		String crawler = Db.queryStr("select keyid from t_crawler where crawlername='要闻'");
		assertEquals("true", admin.post("/myconsole/crawlercolumn/saveOrUpdate", "oper", "add", "crawlerColumn.CrawlerID", crawler,
				"crawlerColumn.SiteID", "sfb", "crawlerColumn.ColumnID", "gwyxw", "crawlerColumn.AccessURL", LIST, "crawlerColumn.PageNum", "2"));
		// Each pair is a t_web field name and the CSS selector that extracts it from an article
		// page.
		String[][] fields = { { "title", "h1" }, { "releasetime", ".time" }, { "content", "div.content" } };
		for (String[] f : fields) {
			admin.post("/myconsole/crawlerfield/saveOrUpdate", "oper", "add", "crawlerField.CrawlerID", crawler, "crawlerField.CrawlerFieldName", f[0],
					"crawlerField.CrawlerFieldSelect", f[1]);
		}
		// records is the grid's total row count, so all three field rows must have been saved.
		assertEquals(3, admin.json("/myconsole/crawlerfield/getByPage?page=1&rows=10&crawlerID=" + crawler).getIntValue("records"));
		String column = admin.json("/myconsole/crawlercolumn/getByPage?page=1&rows=10&crawlerID=" + crawler).getJSONArray("rows").getJSONObject(0)
				.getString("KeyID");

		// Crawling all columns and then this one column again must not add duplicates; the list
		// below still holds exactly three titles.
		assertEquals("采集完成", admin.post("/myconsole/crawler/all"));
		assertEquals("采集完成", admin.post("/myconsole/crawler/run", "columnKeyID", column));
		assertEquals("[国务院关于进一步优化政务服务的通知, 国务院常务会议部署冬季安全生产工作, 关于做好2027年元旦春节期间有关工作的通知]",
				titles("gwyxw").toString());
		assertEquals("2026-12-12 09:30:00", Db.queryStr("select releasetime from t_web where title='国务院常务会议部署冬季安全生产工作' and columnid='gwyxw'"));
		// titlepicurl holds an absolute URL, and the part from /file/ on is the path the app
		// serves, which must answer 200 to a client that has not logged in.
		String picture = Db.queryStr("select titlepicurl from t_web where title='国务院常务会议部署冬季安全生产工作' and columnid='gwyxw'");
		WebClient visitor = new WebClient();
		visitor.get(picture.substring(picture.indexOf("/file/")));
		assertEquals(picture, 200, visitor.status);
		// The file row found by that same relative path keeps the picture's own file name.
		assertEquals("pic.png", Db.queryStr("select filename from t_webfile where realpath=?", picture.substring(picture.indexOf("/file/"))));

		// Passing an explicit column list re-crawls the same column, and the count stays at three,
		// so already crawled articles are skipped.
		admin.post("/myconsole/crawler/all", "columnKeyIDs[]", column);
		assertEquals(3, titles("gwyxw").size());
	}

	@Test
	public void theScheduledCrawlerJobCrawlsItsCrawlerWithJsoup() throws Exception {
		WebClient.base();
		// The job runs on a scheduler thread, so the loop polls up to 100 times 200 ms, about 20
		// seconds, until three titles appear.
		StdSchedulerFactory.getDefaultScheduler().triggerJob(JobKey.jobKey("CrawlerJob"));
		for (int i = 0; i < 100 && titles("tz").size() < 3; i++) {
			Thread.sleep(200);
		}
		assertEquals(3, titles("tz").size());
		// The join proves the article body was stored, not only its title.
		assertTrue(Db.queryStr("select webcontent from t_webcontent c join t_web w on w.contentid=c.keyid where w.title=? and w.columnid='tz'",
				"国务院常务会议部署冬季安全生产工作").contains("各地区、各部门要认真贯彻落实"));
	}

	@Test
	public void pagedArticlesShortDatesUnknownCategoriesAndNamedDownloadsAreCrawled() throws Exception {
		Map<String, String> pages = new HashMap<>();
		// list.html links to list2.html as its next page. list2's next-page label is plain text
		// with no link, so paging ends there even though pagenum allows 3.
		pages.put("list.html", "<ul class=\"news\"><li><a href=\"a.html\">分页的文章</a><span>2026-1-5</span></li></ul><a href=\"list2.html\">下一页</a>");
		pages.put("list2.html", "<ul class=\"news\"><li><a href=\"b.html\">带附件的文章</a><span>2026-01-06</span></li></ul><span>下一页</span>");
		// a.html has an unpadded date and time, a category read by .xxfl that matches no known
		// value, and a next-page link whose content must be appended.
		pages.put("a.html", "<h1>分页的文章</h1><span class=\"time\">发布时间：2026-1-5 9:05</span><span class=\"xxfl\">未收录的分类</span>"
				+ "<div class=\"content\"><p>第一页正文</p></div><a href=\"a_2.html\">下一页</a>");
		pages.put("a_2.html", "<div class=\"content\"><p>第二页正文</p></div><span>下一页</span>");
		// b.html's time text has trailing click-count text, and its body links to dl, a download
		// whose name comes only from the Content-Disposition header.
		pages.put("b.html", "<h1>带附件的文章</h1><span class=\"time\">发布时间：2026-01-06 10:00:00 点击：1234</span>"
				+ "<div class=\"content\"><p>见<a href=\"dl?id=1\">附件</a></p></div>");
		// Port 0 picks a free port, which is read back to build the column's accessurl.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", ex -> {
			// Strips the leading slash, so /a.html maps to the key a.html; a name not in the map
			// puts the text null into the body.
			String name = ex.getRequestURI().getPath().substring(1);
			byte[] body = ("dl".equals(name) ? "%PDF-1.4\n%%EOF\n" : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + pages.get(name) + "</body></html>")
					.getBytes("UTF-8");
			if ("dl".equals(name)) {
				ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"notice.pdf\"");
			} else {
				ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			}
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		site.start();
		try {
			WebClient admin = new WebClient().login("admin", "admin123");
			admin.post("/myconsole/site/changeCurrentSite", "ID", "sfb");
			admin.post("/myconsole/column/saveOrUpdate", "oper", "add", "column.columnid", "cj", "column.columnname", "采集栏目", "column.parentid", "0",
					"column.tstate", "启用", "column.urlrulegroupkeyid", "b1c3e5a7d9f24b6c8e0a2c4e6a8b0d15", "column.columntype", "c85cbd21562a4dc0a8eb31b5cb47e5e2");
			// These rows are inserted with fixed keys instead of through the console, and use a
			// different crawlermode than the first test.
			Db.update("insert into t_crawler(keyid, crawlername, crawlertype, crawlermode, infolinkselect, releasetimeselect) values('cr23', '分页采集', 'list', 'Jsoup', 'ul.news li', 'span')");
			Db.update("insert into t_crawlercolumn(keyid, crawlerid, siteid, columnid, accessurl, pagenum) values('cc23', 'cr23', 'sfb', 'cj', ?, 3)",
					"http://127.0.0.1:" + site.getAddress().getPort() + "/list.html");
			// The extra xxfl field feeds the unmatched category, and the crawl must still finish.
			Db.update("insert into t_crawlerfield(keyid, crawlerid, crawlerfieldname, crawlerfieldselect) values('cf23a', 'cr23', 'title', 'h1'),"
					+ " ('cf23b', 'cr23', 'releasetime', '.time'), ('cf23c', 'cr23', 'content', 'div.content'), ('cf23d', 'cr23', 'xxfl', '.xxfl')");

			// The assertions right after this call rely on the run having stored every article
			// before it replied.
			assertEquals("采集完成", admin.post("/myconsole/crawler/run", "columnKeyID", "cc23"));
			assertEquals("[分页的文章, 带附件的文章]", titles("cj").toString());
			// The unpadded time is stored zero-padded with zero seconds.
			assertEquals("2026-01-05 09:05:00", Db.queryStr("select releasetime from t_web where columnid='cj' and title='分页的文章'"));
			assertEquals("2026-01-06 10:00:00", Db.queryStr("select releasetime from t_web where columnid='cj' and title='带附件的文章'"));
			String content = Db.queryStr("select webcontent from t_webcontent c join t_web w on w.contentid=c.keyid where w.columnid='cj' and w.title='分页的文章'");
			// Passing content as the message shows the stored body if either page's text is
			// missing.
			assertTrue(content, content.contains("第一页正文") && content.contains("第二页正文"));
			// The stored name comes from the response header, not from the dl?id=1 link.
			assertEquals("notice.pdf", Db.queryStr("select f.filename from t_webfile f join t_web w on w.keyid=f.webkeyid where w.columnid='cj'"));
		} finally {
			// Stopping with delay 0 frees the port even when an assertion failed.
			site.stop(0);
		}
	}
}
