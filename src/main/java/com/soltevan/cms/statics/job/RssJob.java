/*
 * Rebuilds the RSS output for every site on each Quartz run, with execute wrapping runJob in start
 * and end log lines. One RssService is reused across all sites, and sites are handled in the order
 * findAll returns them.
 */
package com.soltevan.cms.statics.job;

import com.soltevan.cms.rss.RssService;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Site;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该任务为每个站点生成RSS
 */
public class RssJob implements Job {
	private static Logger logger = LoggerFactory.getLogger(RssJob.class);
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info(this.getClass().getSimpleName()+"任务开始: "+MyUtil.getDateTime());
		JobDataMap data = context.getJobDetail().getJobDataMap();
		runJob(data);
		logger.info(this.getClass().getSimpleName()+"任务结束: "+MyUtil.getDateTime());
	}
	
	public void runJob(JobDataMap data){
		RssService rssService = new RssService();
		List<Site> sites = Site.dao.findAll();
		// An exception for one site stops the loop, so later sites keep their previous RSS until
		// the next run.
		for (int i = 0; i < sites.size(); i++) {
			Site site = sites.get(i);
			String siteID = site.getStr("siteID");
			rssService.makeRss(siteID); //生成RSS
		}
		
		
		
	}
	
}
