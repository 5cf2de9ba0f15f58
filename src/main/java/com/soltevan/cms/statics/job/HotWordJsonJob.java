/*
 * Writes up to five hot words to hot.json on each scheduled Quartz run: execute logs the start,
 * hands the job data map to runJob, which queries and writes the file, then logs the end.
 */
package com.soltevan.cms.statics.job;

import com.soltevan.cms.hot.DIC_hot;
import com.soltevan.cms.statics.StaticService;
import com.soltevan.core.MyUtil;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该任务生成前5个热词的JSON文件
 */
public class HotWordJsonJob implements Job {
	private static Logger logger = LoggerFactory.getLogger(HotWordJsonJob.class);
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info(this.getClass().getSimpleName()+"任务开始: "+MyUtil.getDateTime());
		JobDataMap data = context.getJobDetail().getJobDataMap();
		runJob(data);
		logger.info(this.getClass().getSimpleName()+"任务结束: "+MyUtil.getDateTime());
	}
	
	public void runJob(JobDataMap data){
		StaticService staticService = new StaticService();
		// Page 1 with a page size of 5 keeps only the top five active rows, ordered by ascending
		// TopID first and then by higher SearchNum.
		staticService.makeJson(DIC_hot.dao.paginate(1,5,"select keyid,tname", " from dic_hot where tstate='true' order by  TopID asc ,SearchNum desc").getList(),"hot.json");
	}
	
}
