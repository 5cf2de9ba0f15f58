/*
 * Dumps the keyid, siteid, parentid and sitename of every site to sites.json on each Quartz run,
 * with execute logging the start and end around runJob.
 */
package com.soltevan.cms.statics.job;

import com.soltevan.cms.statics.StaticService;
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
 * 该任务生成站点的JSON文件
 */
public class SiteJsonJob implements Job {
	private static Logger logger = LoggerFactory.getLogger(SiteJsonJob.class);
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info(this.getClass().getSimpleName()+"任务开始: "+MyUtil.getDateTime());
		JobDataMap data = context.getJobDetail().getJobDataMap();
		runJob(data);
		logger.info(this.getClass().getSimpleName()+"任务结束: "+MyUtil.getDateTime());
	}
	
	public void runJob(JobDataMap data){
		// There is no WHERE clause, so the file always covers the whole t_site table, and an empty
		// table still leads to a makeJson call with an empty list.
		List<Site> sites = Site.dao.find("select keyid,siteid,parentid,sitename from t_site");
		StaticService staticService = new StaticService();
		staticService.makeJson(sites,"sites.json");
	}
	
}
