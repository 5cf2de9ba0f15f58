/*
 * Scans every page joined with its content for dictionary words and records the hits in
 * t_sensitive. It runs as a Quartz job through execute, on demand through query, which
 * SensitiveController.make calls, or standalone from main. For each page the HTML body is reduced
 * to plain text with Jsoup. Each dictionary word is then searched in the title and the text, and
 * the words found are joined with tabs. A page is recorded once: an existing row with its key is
 * left unchanged even if the words now differ.
 */
package com.soltevan.cms.sensitive;

import com.soltevan.cms.model.Web;
import com.soltevan.core.MyUtil;
import com.soltevan.platform.config.MyConfig;

import java.util.List;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class QuerySensitive implements Job{
	private static final Logger logger = Logger.getLogger(QuerySensitive.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		logger.info(this.getClass() + "任务开始: "+MyUtil.getDateTime());
		
		JobDataMap data = context.getJobDetail().getJobDataMap();
		
		queryWebSensitive(data);
	
		logger.info(this.getClass() + "任务结束: "+MyUtil.getDateTime());
	}
	
	public void queryWebSensitive(JobDataMap data) {

		// The page KEYID is reused as the t_sensitive key, linking each hit row to exactly one
		// page.
		List<Web> webs = Web.dao.find("SELECT t_web.title ,T_WEBCONTENT.WEBCONTENT, COLUMNNAME,t_web.SITEID,HTMLURL, t_web.KEYID  FROM T_WEB INNER JOIN T_WEBCONTENT  ON t_web.CONTENTID=T_WEBCONTENT.KEYID");
		List<DIC_taboo> list = DIC_taboo.dao.find("SELECT TNAME from dic_taboo");
		System.out.println(list);
		StringBuffer sb = new StringBuffer();
		for (Web web : webs) {

			String title = web.get("title");
			String html = web.get("webcontent");
			String keyid=web.getStr("keyid");

			String txt = null;

			// Pages without content keep txt null, and the condition below then skips them even
			// when the title matches.
			if (html!=null) {
				txt = Jsoup.parse(html).text();
			}

			for (DIC_taboo taboo : list) {
				String tabooStr = taboo.get("TNAME");

				// indexOf gives a plain, case-sensitive substring match, so a word also hits
				// inside longer words.
				if (title!=null && taboo!=null && txt !=null  && (title.indexOf(tabooStr)!=-1 || txt.indexOf(tabooStr)!=-1)) {
					System.out.println(title + "\n" +txt);
					sb.append(tabooStr+"\t");
				}

			}
			// sb holds the matches of the current page only; it is cleared at the end of each
			// pass.
			if (sb.length()!=0) {
				List<Sensitive> idList = Sensitive.dao.find("SELECT KEYID FROM t_sensitive WHERE Keyid =?",keyid);
				System.out.println(idList.size());
				if (idList.size()==0) {
					// HtmlURL is stored with "/" and the site id in front of the page's own URL.
					new Sensitive().set("KeyID", keyid).set("SiteID", web.get("SITEID")).set("COLUMNNAME", web.get("COLUMNNAME")).set("TNAME", sb.toString()).set("HtmlURL", "/"+web.get("siteid")+web.get("HtmlURL")).save() ;
				}
			}
			sb.setLength(0);
		}
	}

	/**
	 * Repeats the job's scan without a job data map, so it can be called outside the scheduler.
	 */
	public static void query() {

		List<Web> webs = Web.dao.find("SELECT t_web.title ,T_WEBCONTENT.WEBCONTENT, COLUMNNAME,t_web.SITEID,HTMLURL, t_web.KEYID  FROM T_WEB INNER JOIN T_WEBCONTENT  ON t_web.CONTENTID=T_WEBCONTENT.KEYID");
		List<DIC_taboo> list = DIC_taboo.dao.find("SELECT TNAME from dic_taboo");
		System.out.println(list);
		StringBuffer sb = new StringBuffer();
		for (Web web : webs) {

			String title = web.get("title");
			String html = web.get("webcontent");
			String keyid=web.getStr("keyid");

			String txt = null;

			if (html!=null) {
				txt = Jsoup.parse(html).text();
			}

			for (DIC_taboo taboo : list) {
				String tabooStr = taboo.get("TNAME");

				if (title!=null && taboo!=null && txt !=null  && (title.indexOf(tabooStr)!=-1 || txt.indexOf(tabooStr)!=-1)) {
					System.out.println(title + "\n" +txt);
					sb.append(tabooStr+"\t");
				}

			}
			if (sb.length()!=0) {
				List<Sensitive> idList = Sensitive.dao.find("SELECT KEYID FROM t_sensitive WHERE Keyid =?",keyid);
				System.out.println(idList.size());
				if (idList.size()==0) {
					new Sensitive().set("KeyID", keyid).set("SiteID", web.get("SITEID")).set("COLUMNNAME", web.get("COLUMNNAME")).set("TNAME", sb.toString()).set("HtmlURL", "/"+web.get("siteid")+web.get("HtmlURL")).save() ;
				}
			}
			sb.setLength(0);
		}
	}

	/**
	 * Initializes the configuration for console use first, so the scan can run outside the web
	 * container.
	 */
	public static void main(String[] args) {
		MyConfig mc = new MyConfig();
		mc.initConsole();
		
		QuerySensitive.query();
	}
	
}
