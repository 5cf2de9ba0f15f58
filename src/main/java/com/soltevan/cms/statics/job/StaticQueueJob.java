package com.soltevan.cms.statics.job;

import com.soltevan.cms.model.WebQueue;
import com.soltevan.cms.statics.StaticService;
import com.soltevan.core.MyUtil;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该任务处理静态化队列
 */
public class StaticQueueJob implements Job {
	private static Logger logger = LoggerFactory.getLogger(StaticQueueJob.class);
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.info(this.getClass()+"任务开始: "+MyUtil.getDateTime());
		JobDataMap data = context.getJobDetail().getJobDataMap();
		runJob(data);
		logger.info(this.getClass()+"任务结束: "+MyUtil.getDateTime());
	}
	
	public void runJob(JobDataMap data){
		// Rows whose updatedatetime is earlier than the weekAgo cutoff are deleted first, so they
		// are neither deduplicated nor rebuilt.
		String weekAgo = MyUtil.getDateTime(5, -7);
		Db.update("delete from t_webqueue where updatedatetime<?",weekAgo);
		// 同一对象只保留最早的待处理记录，其余置为忽略
		List<Record> records = Db.find("SELECT MIN(keyid) keyid,attrkeyid FROM t_webqueue WHERE queuestate = 'todo' GROUP BY attrkeyid ");
		for (int i = 0; i < records.size(); i++) {
			Record record =records.get(i);
			Db.update("UPDATE t_webqueue SET queuestate = 'ignore' WHERE queuestate = 'todo' AND keyid !=? and attrkeyid=?",record.getStr("keyid"),record.getStr("attrkeyid"));
		}
		List<WebQueue> queues = WebQueue.dao.find("SELECT * FROM t_webqueue WHERE queuestate='todo' order by updatedatetime");
		for (int i = 0; i < queues.size(); i++) {
			StaticService staticService = new StaticService();
			WebQueue queue = queues.get(i);
			switch (queue.getStr("queueattr")) {
			case "info":
				staticService.makeInfo(queue.getStr("attrkeyid"));
				break;
			case "column":
				staticService.makeColumn(queue.getStr("attrkeyid"));
				break;
			case "site":
				staticService.makeIndexForKeyID(queue.getStr("attrkeyid"));
				break;
			default:
				break;
			}
			queue.set("queuestate", "finish").update();
		}
	}
	
}
