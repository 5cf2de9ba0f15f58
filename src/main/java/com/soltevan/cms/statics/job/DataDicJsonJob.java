package com.soltevan.cms.statics.job;

import com.soltevan.cms.statics.StaticService;
import com.soltevan.core.MyUtil;
import com.soltevan.platform.unitedic.DataDic;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该任务生成数据字典的JSON文件
 */
public class DataDicJsonJob implements Job {
	private static Logger logger = LoggerFactory.getLogger(DataDicJsonJob.class);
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
	 * Writes every row of t_datadic, with only keyid, dicvalue and parentid, to datadic.json. The
	 * JobDataMap argument is not read.
	 */
	public void runJob(JobDataMap data){
		StaticService staticService = new StaticService();
		staticService.makeJson(DataDic.dao.find("select keyid,dicvalue,parentid from t_datadic"),"datadic.json");
	}
	
}
