/*
 * Sample Quartz job that reads UserName from the job's data map and prints a greeting to standard
 * output, logging the start and end times around it.
 */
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
		JobDataMap data = context.getJobDetail().getJobDataMap();
		runJob(data);
		logger.info("HelloWorld任务结束: "  + MyUtil.getDateTime());
    }

	/**
	 * 定时任务的执行内容
	 *
	 * @param data 任务数据
	 */
    public void runJob(JobDataMap data) {
		// If the data map has no UserName entry, getString yields null and the output reads "Hello
		// null".
		System.out.println("Hello "+data.getString("UserName"));
	}
}
