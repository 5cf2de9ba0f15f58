/*
 * Quartz job that imports a remote JSON feed into the t_web info table. runJob fetches the array
 * at the govInfoUrl property and walks it in reverse order. Each item not seen before is added
 * through WebInfoService as a finished record in site "sfb", column "gwyxw", on behalf of one
 * fixed user. Items are recognised by a SHA-1 of title, pubDate and link kept in ext1, so repeated
 * runs add only new items. The data map is never read, which lets main pass null.
 */
package com.soltevan.cms.crawler;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.cms.model.Web;
import com.soltevan.cms.service.WebInfoService;
import com.soltevan.core.MyUtil;
import com.soltevan.platform.config.MyConfig;
import com.soltevan.platform.model.User;
import com.jfinal.kit.HashKit;
import com.jfinal.kit.HttpKit;
import com.jfinal.kit.PropKit;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GovInfoJob implements Job {
	private static Logger logger = LoggerFactory.getLogger(GovInfoJob.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info(this.getClass()+"任务开始: " + MyUtil.getDateTime());
		// 加载数据来源
		JobDataMap data = context.getJobDetail().getJobDataMap();
		runJob(data);
		logger.info(this.getClass()+"任务结束: " + MyUtil.getDateTime());
	}

	// 抓取推送信息，按哈希去重后写入信息表
	@SuppressWarnings("deprecation")
	public void runJob(JobDataMap data) {

		String json = HttpKit.get(PropKit.get("govInfoUrl"));
		List<Map> list = JSONObject.parseArray(json, Map.class);
		// Reversal processes the array from its last element to its first.
		Collections.reverse(list);

		WebInfoService webInfoService = new WebInfoService();
		User user = User.dao.findById("7275765e731549f0bfa24c83151d4134");
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = list.get(i);
			// Concatenating the three fields means an item whose title, pubDate and link are all
			// unchanged hashes the same and is skipped by the ext1 lookup below.
			String hash = HashKit.sha1(map.get("title") + map.get("pubDate") + map.get("link"));
			Web web = Web.dao.findFirst("select * from t_web where ext1=?", hash);
			if (web == null) {
				web = new Web();
				// releasetime is pubDate with " 00:00:00" appended, and the feed link is stored as
				// TitleFileURL with urlpriority "linkurl".
				web.set("keyid", MyUtil.getUUID()).set("title", map.get("title"))
						.set("releasetime", map.get("pubDate") + " 00:00:00").set("urlpriority", "linkurl")
						.set("TitleFileURL", map.get("link")).set("infosummary", map.get("description"))
						.set("author", map.get("author")).set("siteid", "sfb").set("columnid", "gwyxw")
						.set("TState", "finished").set("ext1", hash);

				webInfoService.add(web, "", user, true);
			}
		}
	}

	public static void main(String[] args) {
		MyConfig mc = new MyConfig();
		mc.initConsole();
		GovInfoJob gj = new GovInfoJob();
		gj.runJob(null);
	}
}
