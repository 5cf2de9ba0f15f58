/*
 * Totals the DotNum count per site over finished t_web rows and writes the result to sitedot.json
 * on each Quartz run, between start and end log lines. The file holds a map from site ID to that
 * site's total.
 */
package com.soltevan.cms.statics.job;

import com.soltevan.cms.statics.StaticService;
import com.soltevan.core.MyUtil;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该任务生成各站点访问量合计的JSON文件
 */
public class SiteDotJsonJob implements Job {
	private static Logger logger = LoggerFactory.getLogger(SiteDotJsonJob.class);
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info(this.getClass().getSimpleName()+"任务开始: "+MyUtil.getDateTime());
		JobDataMap data = context.getJobDetail().getJobDataMap();
		runJob(data);
		logger.info(this.getClass().getSimpleName()+"任务结束: "+MyUtil.getDateTime());
	}

	public void runJob(JobDataMap data){
		StaticService staticService = new StaticService();
		// Only rows whose TState is finished are counted, so a site with no such rows gets no key
		// at all rather than a zero.
		List<Record> records= Db.find("SELECT sum(DotNum)sitedot,SiteID FROM t_web WHERE TState='finished' GROUP BY siteid");
		Map map = new HashMap<>();
		// Example: finished rows for site A with DotNum 10 and 5 give the single entry A to 15.
		for (int j = 0; j < records.size(); j++) {
			map.put(records.get(j).getStr("siteid"), records.get(j).getNumber("sitedot"));
		}
		staticService.makeJson(map,"sitedot.json");
	}
	
}
