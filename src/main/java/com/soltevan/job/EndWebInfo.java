/*
 * Quartz job that takes finished web items offline once their end time has passed. execute logs
 * around execEnd. execEnd selects t_web rows in state finished whose EndTime is no later than the
 * end of today, loads each one as a Web model, sets its state to end and saves it. It counts the
 * saves that succeed and logs that count. This continues the state chain that ReleaseWebInfo
 * starts by moving waitrelease items to finished.
 */
package com.soltevan.job;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;
import com.soltevan.core.MyUtil;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 信息定时下线任务
 */
public class EndWebInfo implements Job {
	private static Logger logger = LoggerFactory
			.getLogger(EndWebInfo.class);

	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		logger.info("设置下线任务开始: " + MyUtil.getDateTime());
		execEnd();
		logger.info("设置下线任务结束：" + MyUtil.getDateTime());
	}

	public void execEnd() {
		logger.info("下线开始：" + MyUtil.getDate());
		String strDate = MyUtil.getDate();
		// Counts only rows whose update reports success, so failed updates are excluded from the
		// logged total.
		int iEndNum = 0;
		
		// The bound is today's date followed by 23:59:59, so an item whose end time falls at any
		// point today goes offline in this run rather than the next day's.
		List<Record> webList = Db
				.find("select * from t_web where TState='finished'  and  EndTime<='"+strDate+" 23:59:59'    order by SortID asc ");

		for (int i = 0; i < webList.size(); i++) {
			String strKeyID = webList.get(i).getStr("KeyID");
			
			Web web = Web.dao.getWebByKeyID(strKeyID);
			WebContent webContent = WebContent.dao
					.getWebContentByKeyID(strKeyID);
			// Setting the state to end takes the item offline into the expired list.
			web.set("keyid", strKeyID).set("TState",
					"end");
			boolean isWebResult = web.update();

			if (isWebResult) {
				iEndNum++;
			}
		}
		logger.info("下线信息总条数：" + iEndNum);
		logger.info("下线结束：" + MyUtil.getDateTime());
	}
}
