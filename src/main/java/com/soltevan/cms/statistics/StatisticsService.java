/*
 * Dashboard counts, each computed by a single query. Published items are t_web rows with tstate
 * 'finished'. The methods count these items, sum their dotnum clicks or count the t_praiselog
 * likes joined to them, either for one site, for a column and its descendants, or grouped per
 * site. The column filter keeps any t_column whose treepath contains the segment /columnID/, so a
 * treepath /1/5/12/ matches column 5. Today's clicks come from t_datelog, and the online count
 * comes from SessionContext.
 */
package com.soltevan.cms.statistics;

import com.soltevan.core.MyUtil;
import com.soltevan.interceptor.SessionContext;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

/**
 * 描述:信息统计Service
 */
public class StatisticsService {

	/**
	 * 获取站点的信息发布个数
	 * @param siteID 站点的SiteID
	 * @return 站点的信息发布个数
	 */
	public int getPublishNum(String siteID) {
			// count(*) always yields one row, so findFirst is non-null here; a site with no
			// published items gives 0.
			int publishNum = Db.findFirst("select count(*) PublishNum from t_web where tstate='finished' and siteid=?",siteID).getNumber("PublishNum").intValue();
			return publishNum;
	}

	/**
	 * 获取栏目的信息发布个数
	 * @param siteID 站点的SiteID
	 * @param columnID 栏目的ColumnID
	 * @return 栏目的信息发布个数
	 */
	public int getPublishNum(String siteID, String columnID) {
			// The wildcards travel inside the bound value; columnID 5 gives the pattern %/5/%.
			int publishNum = Db.findFirst("select count(*) PublishNum from t_web where tstate='finished' and siteid=? and columnID in(SELECT ColumnID FROM t_column WHERE treepath LIKE ?)",siteID, "%/"+ columnID + "/%").getNumber("PublishNum").intValue();
			return publishNum;
	}

	/**
	 * 获取各个站点的信息发布个数
	 * @return 各个站点的信息发布个数
	 */
	public List<Record> getPublishNum() {
			List<Record> records = Db.find("SELECT t_web.siteid, t_site.SiteName, count(*) PublishNum FROM t_web INNER JOIN t_site ON t_web.SiteID = t_site.SiteID WHERE t_web.tstate = 'finished' GROUP BY t_web.siteid,t_site.SiteName");
			return records;
	}

	/**
	 * 获取栏目的点击量
	 * @param siteID 站点的SiteID
	 * @param columnID 栏目的ColumnID
	 * @return 栏目的点击量
	 */
	public int getDotNum(String siteID, String columnID)
	{
		// sum over no matching rows is NULL, so the record or its value may be null, and both
		// cases fall back to 0.
		Record record = Db.findFirst("select sum(dotnum) dotNum from t_web where tstate='finished' and siteid=? and columnID in(SELECT ColumnID FROM t_column WHERE treepath LIKE ?)",siteID, "%/"+ columnID + "/%");
		int dotNum = 0;
		
		if (record != null && record.getNumber("dotNum") != null)
		{
			dotNum = record.getNumber("dotNum").intValue();
		}
		
		return dotNum;
	}
	
	/**
	 * 获取站点的点击量
	 * @param siteID 站点的SiteID
	 * @return 站点的点击量
	 */
	public int getDotNum(String siteID)
	{
			// As in the column variant, a site with no finished items yields a null sum, which
			// becomes 0.
			Record record = Db.findFirst("select sum(dotnum) dotNum from t_web where tstate='finished' and siteid=?",siteID);
			int dotNum = 0;
			
			if (record != null && record.getNumber("dotNum") != null)
			{
				dotNum = record.getNumber("dotNum").intValue();
			}
			
			return dotNum;
	}
	
	/**
	 * 获取今日站点的点击量
	 * @param siteID 站点的SiteID
	 * @return 今日站点的点击量
	 */
	public int getTodayDotNum(String siteID)
	{
			// t_datelog stores the site keyid in siteid, so the join maps the caller's SiteID to
			// that keyid. Today's value exists only after t_datelog has been filled for today by
			// SaveLog or TongJiService.sum.
			Record record = Db.findFirst("SELECT sum(pv) datedotnum FROM t_datelog INNER JOIN t_site ON t_datelog.SiteID = t_site.KeyID WHERE LogDate = ? AND t_site.SiteID = ?",MyUtil.getDate(),siteID);
			
			int dateDotNum = 0;
			
			if (record != null && record.getNumber("datedotnum") != null)
			{
				dateDotNum = record.getNumber("datedotnum").intValue();
			}
			
			return dateDotNum;
	}
	
	/**
	 * 获取各个站点的点击量
	 * @return 各个站点的点击量
	 */
	public List<Record> getDotNum()
	{
		// Sites with no finished items produce no row, because the inner join and grouping give
		// them nothing to group.
		List<Record> records = Db.find("SELECT t_web.siteid, t_site.SiteName, sum(dotnum) dotnum FROM t_web INNER JOIN t_site ON t_web.SiteID = t_site.SiteID WHERE t_web.tstate = 'finished' GROUP BY t_web.siteid,t_site.SiteName");
		return records;
	}
	
	/**
	 * 获取站点的点赞数量
	 * @param  siteID 站点的SiteID
	 * @return 站点的点赞数量
	 */
	public int getPraiseNum(String siteID)
	{
		// Each like row counts once, and the inner join excludes likes whose WebKeyID matches no
		// finished item.
		int praiseNum = Db.findFirst("SELECT count(*) praisenum FROM t_praiselog INNER JOIN t_web ON t_web.KeyID=t_praiselog.WebKeyID where tstate='finished' and siteid=?",siteID).getNumber("praisenum").intValue();
		
		return praiseNum;
	}
	
	/**
	 * 获取栏目的点赞数量
	 * @param siteID 站点的SiteID
	 * @param columnID 栏目的ColumnID
	 * @return 栏目的点赞数量
	 */
	public int getPraiseNum(String siteID, String columnID)
	{
		// The column filter works like getPublishNum's: the /columnID/ segment pattern selects the
		// column and any column below it.
		int praiseNum = Db.findFirst("SELECT count(*) praisenum FROM t_praiselog INNER JOIN t_web ON t_web.KeyID=t_praiselog.WebKeyID where tstate='finished' and siteid=? and columnID in(SELECT ColumnID FROM t_column WHERE treepath LIKE ?)",siteID, "%/" + columnID + "/%").getNumber("praisenum").intValue();
		
		return praiseNum;
	}
	
	/**
	 * 获取各个站点的点赞数量
	 * @return 各个站点的点赞数量
	 */
	public List<Record> getPraiseNum()
	{
		// One row per site with its like total; sites with no likes on finished items are absent.
		List<Record> records = Db.find("SELECT t_web.siteid, t_site.SiteName,count(*) praisenum FROM t_praiselog INNER JOIN t_web ON t_web.KeyID=t_praiselog.WebKeyID INNER JOIN t_site ON t_web.SiteID = t_site.SiteID WHERE t_web.tstate = 'finished' GROUP BY t_web.siteid,t_site.SiteName");
		return records;
	}

	/**
	 * 获取在线人统计
	 * @return 在线人统计
	 */
	public int getOnlineNum()
	{
		// Returns the count held by the shared SessionContext instance.
		return SessionContext.getInstance().getCount();		
	}
	
	
}
