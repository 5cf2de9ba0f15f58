package com.soltevan.cms.statics.job;

import com.soltevan.cms.statics.StaticService;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Column;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该任务生成栏目的JSON文件
 */
public class ColumnJsonJob implements Job {
	private static Logger logger = LoggerFactory.getLogger(ColumnJsonJob.class);
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// An exception from runJob skips the end log line, so a start line with no matching end
		// marks a failed run.
		logger.info(this.getClass().getSimpleName()+"任务开始: "+MyUtil.getDateTime());
		JobDataMap data = context.getJobDetail().getJobDataMap();
		runJob(data);
		logger.info(this.getClass().getSimpleName()+"任务结束: "+MyUtil.getDateTime());
	}
	
	/**
	 * Writes every row of t_column, five fields only, to columnss.json in query order. The
	 * JobDataMap argument is not read.
	 */
	public void runJob(JobDataMap data){
		StaticService staticService = new StaticService();
		staticService.makeJson(Column.dao.find("select keyid,siteid,columnid,parentid,columnname from t_column"),"columnss.json");
	}
	
}
