/*
 * Records page hits and maintains the raw log. addInfoPV increments an item's DotNum and reads it
 * back. save builds one t_accesslog row from the request attributes siteID, columnID and infoID
 * set by TongJiController, plus headers and session data. sum rebuilds today's t_datelog rows from
 * the log. clean deletes log rows older than 30 days.
 */
package com.soltevan.cms.statistics;

import com.soltevan.core.MyUtil;
import com.soltevan.platform.model.User;
import com.jfinal.plugin.activerecord.Db;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.joda.time.DateTime;

public class TongJiService {
	
	
	/**
	 * 描述:物件的点击量加1
	 * @param infoID  物件的KeyID
	 * @return 物件的点击量
	 */
	public int addInfoPV(String infoID) 
	{
		Db.update("update t_web set DotNum = DotNum+1 where keyID =?", infoID);
		// The read follows the update, so the returned count includes this hit; an unknown infoID
		// makes findFirst return null.
		return Db.findFirst("select dotnum from t_web where keyID =?", infoID).getInt("dotnum");
	}
	

	/**
	 * 描述:得到访客的IP地址
	 * @param request - HttpServletRequest
	 * @return 当前访问地址的IP地址
	 */
	public String getRemoteIP(HttpServletRequest request) 
	{
		String strCIP = "";

		// When x-forwarded-for is present, it is stored as is and may hold a comma-separated chain
		// of addresses; otherwise the socket peer address is used.
		if (request.getHeader("x-forwarded-for") == null) 
		{
			strCIP = request.getRemoteAddr();
		} 
		else 
		{
			strCIP = request.getHeader("x-forwarded-for"); 
		}

		return strCIP;
	}
	
	/**
	 * 描述:保存到数据库中
	 * @param request - HttpServletRequest
	 */
	public void save(HttpServletRequest request) 
	{
	
		String strSiteID = (String) request.getAttribute("siteID");
		String strColumnID = (String) request.getAttribute("columnID");
		String strKeyID = (String) request.getAttribute("infoID");
		// Missing attributes become empty strings, so these log columns are never null.
		strSiteID = (strSiteID != null ? strSiteID : "");
		strColumnID = (strColumnID != null ? strColumnID : "");
		strKeyID = (strKeyID != null ? strKeyID : "");
		
		String strLogType = "site";
		// Info takes priority over column, and column over site; a request with both columnID and
		// infoID is typed info.
		if (!strKeyID.equals(""))
		{
			strLogType = "info";
		}
		else if (!strColumnID.equals(""))
		{
			strLogType = "column";
		}

		String strBrowser = "";
		String strOS = "";
		
		
		String agent=request.getHeader("User-Agent");
		// The User-Agent is split on semicolons: the first piece is skipped, the second stored as
		// browser and the third as OS, so "a;b;c" gives b and c. The header must be present with
		// at least one token, because the first nextToken is outside the try blocks.
		StringTokenizer st=new StringTokenizer(agent,";");
		st.nextToken();
		try
		{
			strBrowser = st.nextToken();
		}
		catch (Exception e)
		{			
		}
		
		try
		{
			strOS = st.nextToken();
		}
		catch (Exception e)
		{			
		}
		
		String strSessionID = "";
		String strUserID = "";
		// getSession() creates a session when none exists, so every logged hit carries a session
		// id.
		if (request.getSession()!=null)
		{		
			strSessionID = request.getSession().getId();
			if (request.getSession().getAttribute("User")!=null)
			{
				// UserID is filled only when a User is in the session; otherwise it stays empty.
				strUserID = ((User)request.getSession().getAttribute("User")).getStr("keyid");
			}			
		}
		
		AccessLog accessLog = new AccessLog();
		accessLog
		.set("keyid", MyUtil.getUUID())
		.set("LogDate",MyUtil.getDate())
		.set("LogHour",MyUtil.getDateTime().substring(11,13))
		.set("LogTime",MyUtil.getDateTime())
		.set("LogType",strLogType)
		.set("SiteID",strSiteID)
		.set("ColumnID",strColumnID)
		.set("InfoID",strKeyID)
		.set("Referer",request.getHeader("Referer"))
		.set("CBrowser",strBrowser)
		.set("COS",strOS)
		.set("CIP",getRemoteIP(request))
		.set("CSessionID",strSessionID)
		.set("UserID",strUserID);
		accessLog.save();
	}
	
	/**
	 * 描述:数据库中日志统计信息
	 */
	public void sum() {
		// This uses the same delete-then-insert on today's date as SaveLog, so repeated calls
		// replace today's rows; unlike SaveLog, it writes no keyid and does not group by it.
		String strSQL = "delete from t_datelog where logdate='"
				+ MyUtil.getDate() + "'";
		Db.update(strSQL);
	
		strSQL = "insert into t_datelog(LogDate,LogType,SiteID,ColumnID,PV,UV,IP)";
		strSQL += "select LogDate,logtype,siteid, columnid,";
		strSQL += "count(*)as pv,count(distinct csessionid)as uv,count(distinct cip)as ip";
		strSQL += " from t_accesslog ";
		strSQL += " where logdate='" + MyUtil.getDate() + "'";
		strSQL += " group by LogDate,logtype,siteid,columnid";
		Db.update(strSQL);
	
	}

	
	/**
	 * 描述:清除过期的日志（保存30天前信息）
	 */
	public void clean() 
	{
		DateTime datetime = new DateTime();
		// logdate strings compare lexically, which matches date order for yyyy-MM-dd, so a row
		// exactly 30 days old is kept and anything earlier is removed.
		String strOldDate= datetime.plusDays(-30).toString("yyyy-MM-dd");
		
		String strSQL = "delete from t_accesslog where logdate<'" + strOldDate + "'";
		Db.update(strSQL);
	}
	
	
	
	/**
	 * 描述:测试
	 * 
	 * @param args
	 */
	public static void main(String[] args) 
	{
		
    	
    	// Prints the same 30-day cutoff that clean computes.
    	DateTime datetime = new DateTime();
    	String oldDate  = datetime.plusDays(-30).toString("yyyy-MM-dd");
    	
    	System.out.println(oldDate);
		
	}

}
