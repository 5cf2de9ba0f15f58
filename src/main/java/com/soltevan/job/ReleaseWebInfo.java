/*
 * Quartz job that releases web items whose scheduled release time has arrived. execRelease selects
 * t_web rows waiting for release whose releasetime is at or before the current date-time, in
 * SortID order. It switches each row to finished and, when the save succeeds, publishes a
 * WebInfoReleaseEvent through the Spring application context with the record and its content text.
 * EndWebInfo later moves finished items to end.
 */
package com.soltevan.job;

import com.soltevan.cms.model.Web;
import com.soltevan.cms.model.WebContent;
import com.soltevan.core.MyUtil;
import com.soltevan.event.WebInfoReleaseEvent;
import com.soltevan.platform.util.SpringContextUtil;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 信息定时发布任务
 */
public class ReleaseWebInfo implements Job {
	private static Logger logger = LoggerFactory
			.getLogger(ReleaseWebInfo.class);

	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		logger.info("任务开始: " + MyUtil.getDateTime());
		execRelease();
		logger.info("任务结束：" + MyUtil.getDateTime());
	}

	public void execRelease() {
		logger.info("定时发布开始：" + MyUtil.getDate());

		List<Record> webList = Db
				.find("select * from t_web where TState='waitrelease' and releasetime<=? order by SortID asc ",
						MyUtil.getDateTime());

		for (int i = 0; i < webList.size(); i++) {
			String strKeyID = webList.get(i).getStr("KeyID");

			Web web = Web.dao.getWebByKeyID(strKeyID);
			WebContent webContent = WebContent.dao
					.getWebContentByKeyID(strKeyID);
			// The state change is applied to the loaded model and saved before any event goes out.
			web.set("keyid", strKeyID).set("TState", "finished");
			boolean isWebResult = web.update();

			if (isWebResult) {
				// An event is published only when the update succeeds, so listeners receive the
				// record already marked finished; an item whose save fails gets no event and stays
				// waitrelease for the next run.
				SpringContextUtil.getApplicationContext().publishEvent(
						new WebInfoReleaseEvent(web, webContent.getStr("webcontent")));
			}
		}

		logger.info("定时发布结束：" + MyUtil.getDateTime());
	}

}
