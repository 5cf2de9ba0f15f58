/*
 * Quartz job that rolls today's raw t_accesslog rows into the summary tables. execute logs start
 * and end times around execLog. For t_hourlog, t_dateslog, t_datelog and t_infolog in turn,
 * execLog first deletes the rows for today's date and then inserts fresh aggregates, so several
 * runs on one day replace the counts instead of adding to them. In each summary, pv is the row
 * count, uv the number of distinct session IDs and ip the number of distinct client IPs.
 */
package com.soltevan.cms.statistics;

import com.soltevan.core.MyUtil;
import com.jfinal.plugin.activerecord.Db;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 统计信息定时压缩统计数据
 */
public class SaveLog implements Job
{

	private static Logger logger = LoggerFactory.getLogger(SaveLog.class);
	
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		logger.info("任务开始: " + MyUtil.getDateTime());
		execLog();
		logger.info("任务结束：" + MyUtil.getDateTime());
	}

	public void execLog()
	{
		
		logger.info("t_hourlog压缩开始：" + MyUtil.getDate());
		// 把统计到的数据按小时统计并按小时写入到hourlog表中
		String strSQL = "delete from t_hourlog where logdate = '" + MyUtil.getDate() + "'";
		Db.update(strSQL);
		strSQL = "insert into t_hourlog(loghour,siteid,logdate,pv,uv,ip)";
		// Example: three hits in one hour for one site, from two sessions sharing one IP, give pv
		// 3, uv 2 and ip 1.
		strSQL += "select loghour,siteid,logdate,count(*) as pv,count(distinct(csessionid)) as uv,count(distinct(cip)) as ip from t_accesslog ";
		strSQL += "where logdate = '" + MyUtil.getDate() + "' ";
		strSQL += "group by loghour,siteid,logdate";
		Db.update(strSQL);
		logger.info("t_hourlog压缩结束：" + MyUtil.getDate());
		
		// 把统计到的数据按天统计并按天写入到dateslog表中
		strSQL = "delete from t_dateslog where logdate = '" + MyUtil.getDate() + "'";
		Db.update(strSQL);
		// The daily rows per site feed the multi-day chart in StatisticsController.
		strSQL = "insert into t_dateslog(logdate,pv,uv,ip,siteid)";
		strSQL += "select logdate,count(*) as pv,count(distinct(csessionid)) as uv,count(distinct(cip)) as ip,siteid ";
		strSQL += "from t_accesslog where logdate = '" + MyUtil.getDate() + "' ";
		strSQL += "group by logdate,siteid";
		Db.update(strSQL);
		
		//t_datelog表
		logger.info("t_columnlog压缩开始：" + MyUtil.getDateTime());
		strSQL = "delete from t_datelog where logdate = '" + MyUtil.getDate() + "'";
		Db.update(strSQL);
		strSQL = "insert into t_datelog(keyid,logdate,logtype,siteid,columnid,pv,uv,ip)";
		strSQL += "select keyid,logdate,logtype,siteid,columnid,count(*) as pv,";
		strSQL += "count(distinct(csessionid)) as uv,count(distinct(cip)) as ip ";
		strSQL += "from t_accesslog where logdate = '" + MyUtil.getDate() + "' ";
		strSQL += "group by keyid,logdate,logtype,siteid,columnid";
		Db.update(strSQL);
		
		logger.info("t_columnlog压缩结束：" + MyUtil.getDateTime());
		
		//t_infolog表
		logger.info("t_infolog压缩开始：" + MyUtil.getDateTime());
		strSQL = "delete from t_infolog where logdate = '" + MyUtil.getDate() + "'";
		Db.update(strSQL);
		strSQL = "insert into t_infolog(logdate,infoid,infoname,siteid,pv,uv,ip)";
		// The inner join with t_web counts only hits whose infoid matches a t_web keyid. infoname
		// copies the item's title as it is when the job runs.
		strSQL += "select logdate,infoid,t_web.title as infoname,t_accesslog.siteid,count(*) as pv,count(distinct(csessionid)) as uv,count(distinct(cip)) as ip ";
		strSQL += "from t_accesslog,t_web where t_accesslog.infoid = t_web.keyid ";
		strSQL += "and logdate ='" + MyUtil.getDate() + "'";
		strSQL += "group by logdate,infoid,t_web.title,t_accesslog.siteid";
		Db.update(strSQL);
		
		logger.info("t_infolog压缩结束：" + MyUtil.getDateTime());
	}

}
