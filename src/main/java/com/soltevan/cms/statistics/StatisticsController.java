/*
 * Admin endpoints under /myconsole/statistics: index renders the statistics page, and getChartData
 * returns JSON for its charts. getChartData treats btnid as a number of days back from today to
 * get logDate and reads the current Site from the session. It then builds three parts: hourly rows
 * from t_hourlog when btnid is 1, otherwise daily rows from t_dateslog after logDate, plus the
 * first ten columns and first ten web items of the site, each given its page views on logDate.
 */
package com.soltevan.cms.statistics;

import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Site;
import com.jfinal.core.Controller;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ControllerBind(controllerKey = "/myconsole/statistics", viewPath = "/WEB-INF/view")
public class StatisticsController extends Controller 
{
	

    public void index(){
    	render("statistics.html");
    }
    
    public void getChartData(){
    	String selectType = getPara("selectType");
    	// btnid must be a numeric parameter; Integer.valueOf throws NumberFormatException when it
    	// is absent or not digits.
    	int btnid = Integer.valueOf(getPara("btnid"));
    	SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd"); 
    	Date beginDate = new Date();  
        Calendar date = Calendar.getInstance(); 
        date.setTime(beginDate); 
        // Calendar is lenient, so going back past the first of the month rolls into the previous
        // month; for example, March 2 with btnid 3 gives February 27 in a non-leap year.
        date.set(Calendar.DATE, date.get(Calendar.DATE) - btnid);  
        String logDate = dft.format(date.getTime()); 
		System.out.println("-----logDate" + logDate);
        // A currentSite must be in the session. Summary tables hold the site's keyid in siteid,
        // while t_column and t_web are filtered by the site's siteid field, so both values are
        // needed.
        Site site = getSessionAttr("currentSite");
		String siteKeyID = site.getStr("keyid");
		String siteID = site.getStr("siteid");
		List<Record> list = new ArrayList<Record>();
		// btnid 1 shows yesterday hour by hour. Any other value shows one point per day strictly
		// after logDate, so btnid 7 covers six days ago through today.
		if (btnid == 1 ){
			list = 	Db.find("select loghour,ip,uv,pv from t_hourlog where siteid = ? and logdate = ? order by loghour",siteKeyID, logDate);
			if(list.size() != 0){
				for (int i =0; i<list.size(); i++)
				{
					// loghour is read as a string and parsed into the integer xvalues, so "09"
					// becomes 9 for the chart axis and the sort.
					list.get(i).set("xvalues", Integer.valueOf(list.get(i).getStr("loghour")));
				}
				//xvalues字段排序
				for (int i = 1; i < list.size(); i++)
				{
					for (int j = 0; j < list.size() - i; j++)
					{
						if (list.get(j).getInt("xvalues") > list.get(j + 1).getInt("xvalues"))
						{
							Record dl = list.get(j + 1);
							list.remove(j + 1);
							// After these four steps, positions j and j+1 hold each other's
							// records, and the list size is unchanged.
							list.add(j + 1, list.get(j));
							list.remove(j);
							list.add(j, dl);
						}
					}
				}
			}
		}
		else
		{
			list = Db.find("select logdate as xvalues,ip,uv,pv from t_dateslog where siteid = ? and logdate > ? order by xvalues",siteKeyID,logDate);
		}
		// Only page 1 of 10 rows is fetched, so at most ten columns are listed, in the order the
		// query returns them.
		Page<Record> columnList = Db.paginate(1, 10, "select KeyID,columnname","from t_column where siteid = ?",siteID);
		// Sums pv per column over all log types on logDate, matching t_datelog columnid to the
		// t_column KeyID; the result is read back with getBigDecimal.
		List<Record> columnListP = Db.find("select t_datelog.columnid,t_column.columnname,sum(pv) as pv from t_datelog,t_column where t_datelog.columnid = t_column.KeyID and t_datelog.siteid = ? and logdate = ? group by t_datelog.columnid,t_column.columnname",siteKeyID,logDate);
		// A linear search joins each listed column to its pv total, and columns without log rows
		// on logDate get pv 0.
		for(int i = 0; i < columnList.getList().size(); i++){
			int n = -1;
			for(int j = 0; j < columnListP.size(); j++){
				if(columnList.getList().get(i).getStr("KeyID").equals(columnListP.get(j).getStr("columnid"))){
					n = j;
					break;
				}else{
					n = -1;
				}
			}
			if(n != -1){
				columnList.getList().get(i).set("pv",columnListP.get(n).getBigDecimal("pv"));
			}else{
				columnList.getList().get(i).set("pv", 0);
			}
		}
		Page<Record> infoList = Db.paginate(1, 10,"select t_web.KeyID,t_web.title","from t_web where siteid = ?",siteID);
		// Uses the pv stored per article in t_infolog for logDate; articles with no row get 0 in
		// the loop below.
		List<Record> infoListP = Db.find("select infoid,infoname,pv from t_infolog where siteId = ? and logdate = ?",siteKeyID,logDate);
		for(int i = 0; i < infoList.getList().size(); i++){
			int n = -1;
			for(int j = 0; j < infoListP.size(); j++){
				if(infoList.getList().get(i).getStr("KeyID").equals(infoListP.get(j).getStr("infoid"))){
					n = j;
					break;
				}else{
					n = -1;
				}
			}
			if(n != -1){
				infoList.getList().get(i).set("pv",infoListP.get(n).getBigDecimal("pv"));
			}else{
				infoList.getList().get(i).set("pv", 0);
			}
		}
		Map map = new HashMap();
		map.put("data",list);
		map.put("dataColumn",columnList);
		map.put("dataInfo",infoList);
		renderJson(map);
    }
    
 }
