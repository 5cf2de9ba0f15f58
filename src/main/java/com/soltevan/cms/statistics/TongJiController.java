/*
 * Tracking endpoint under /tongji, called with siteID and optional columnID and infoSerial. It
 * looks up each public identifier to get the internal KeyID and stores the results as request
 * attributes. When infoSerial is given, it adds one to that item's click count. TongJiService then
 * writes an access-log row from those attributes. tongji.js is rendered with dotNum, which stays 0
 * when no item is given or when a step fails before the increment.
 */
package com.soltevan.cms.statistics;

import com.soltevan.core.routebind.ControllerBind;
import com.jfinal.core.Controller;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ControllerBind(controllerKey = "/tongji", viewPath = "/WEB-INF/view/cms")
public class TongJiController extends Controller
{
	private static Logger logger = LoggerFactory.getLogger(TongJiController.class); 
	
	public void index() {
		
        HttpServletRequest request = getRequest();

        // Touching the session here makes sure one exists before TongJiService reads its id for
        // the uv count.
        getSession();
        
        String siteID = getPara("siteID");
		String columnID = getPara("columnID");
		String infoSerial = getPara("infoSerial");
        TongJiService tongJi = new TongJiService();
        int dotNum = 0;
        String infoID = "";
        try
        {
        	if (StrKit.notBlank(siteID))
        	{
        		request.setAttribute("siteID", Db.findFirst("select * from t_site where siteid=?",siteID).getStr("KeyID"));
        	}
        	
        	if (StrKit.notBlank(columnID))
        	{
        		// The column lookup is scoped by the public siteID, not by the keyid stored above.
        		request.setAttribute("columnID", Db.findFirst("select * from t_column where siteid=? and columnID=?",siteID,columnID).getStr("KeyID"));
        	}
        	
        	if (StrKit.notBlank(infoSerial))
        	{	
        		int iInfoSerial = Integer.valueOf(infoSerial);
        		// infoSerial must parse as an integer; otherwise the exception is caught below and
        		// no log row is written.
        		infoID = Db.findFirst("select * from t_web where siteID=? and infoSerial=?", siteID,iInfoSerial).getStr("KeyID");
        		request.setAttribute("infoID", infoID);
        		
        		dotNum = tongJi.addInfoPV(infoID);
        	}
            tongJi.save(request);
        } 
        
        catch (Exception e) 
        {
        	// Any failure, such as an unknown siteID making findFirst return null, skips the log
        	// write and leaves dotNum at its last value.
        	logger.error(e.getMessage());
        } 
     

        setAttr("dotNum", dotNum);

        render("tongji.js");
    }

}
