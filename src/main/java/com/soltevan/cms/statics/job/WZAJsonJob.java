/*
 * For each site, writes a config.js holding a freshly fetched speech-service access token under
 * the key baidu_access_token on each Quartz run. execute logs the start and end around runJob.
 */
package com.soltevan.cms.statics.job;

import com.soltevan.cms.assistants.YuyinUtil;
import com.soltevan.cms.statics.StaticService;
import com.soltevan.core.MyUtil;
import com.soltevan.model.Site;

import java.util.List;

import org.json.JSONObject;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该任务为每个站点生成语音助手的配置文件
 */
public class WZAJsonJob implements Job {
	private static Logger logger = LoggerFactory.getLogger(WZAJsonJob.class);
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info(this.getClass().getSimpleName()+"任务开始: "+MyUtil.getDateTime());
		JobDataMap data = context.getJobDetail().getJobDataMap();
		runJob(data);
		logger.info(this.getClass().getSimpleName()+"任务结束: "+MyUtil.getDateTime());
	}
	
	public void runJob(JobDataMap data){
		List<Site> sites = Site.dao.findAll();
		for (int i = 0; i < sites.size(); i++) {
			// A new StaticService is bound to each site's siteid, so every site gets its own
			// config.js. getToken is called once per site rather than once per run.
			StaticService staticService = new StaticService(sites.get(i).getStr("siteid"));
			staticService.makeJsConfig(new JSONObject().put("baidu_access_token", YuyinUtil.getToken()).toMap(),"config.js");
		}
	}
	
}
