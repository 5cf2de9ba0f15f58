package com.soltevan.job;

import com.soltevan.core.MyUtil;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelloWorld implements Job {

	private static Logger logger = LoggerFactory
			.getLogger(HelloWorld.class);

    public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info("HelloWorld任务开始: "  + MyUtil.getDateTime());
		// Parameters come from the JobDetail's data map, not from the trigger.
		JobDataMap data = context.getJobDetail().getJobDataMap();
		couponExp(data);
		logger.info("HelloWorld任务结束: "  + MyUtil.getDateTime());
    }

	/**
	 * 卡券过期定时调用
	 *
	 * @param data 任务数据
	 */
    public void couponExp(JobDataMap data) {
		// Writes to standard output rather than to the logger.
		System.out.println("Hello "+data.getString("UserName"));
	}
}
