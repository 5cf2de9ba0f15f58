/*
 * Quartz job for one scheduled crawl. execute logs start and end times around runJob, which reads
 * KeyID from the job's data map, loads that t_crawler row by primary key and hands it to
 * Phantom.crawlerInfo.
 */
package com.soltevan.cms.crawler;

import com.soltevan.core.MyUtil;

import org.json.JSONObject;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrawlerJob implements Job {
	private static Logger logger = LoggerFactory.getLogger(CrawlerJob.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info("CrawlerJob任务开始: " + MyUtil.getDateTime());
		// 加载数据来源
		JobDataMap data = context.getJobDetail().getJobDataMap();
		runJob(data);
		logger.info("CrawlerJob任务结束: " + MyUtil.getDateTime());
	}

	// 信息采集任务
	@SuppressWarnings("deprecation")
	public void runJob(JobDataMap data) {
		System.out.println("--data--"+ JSONObject.valueToString(data));
		String keyID = data.getString("KeyID");
		logger.info("CrawlerJob任务参数: " + keyID);

		// Unlike the controller's run, the crawler is loaded alone, without the t_crawlercolumn
		// join fields.
		Crawler crawler = Crawler.dao.findById(keyID);
		Phantom phantom = new Phantom(crawler);
		phantom.crawlerInfo();
	}
}
