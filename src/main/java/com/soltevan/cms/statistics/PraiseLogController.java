/*
 * HTTP endpoints under /app/praiseLog that read webKeyID and userKeyID, each defaulting to an
 * empty string, and pass them to a new PraiseLogService. getPraise returns the like state and
 * count as JSON, and setPraise toggles the like.
 */
package com.soltevan.cms.statistics;

import com.soltevan.core.routebind.ControllerBind;
import com.jfinal.core.Controller;

import java.util.Map;

@ControllerBind(controllerKey = "/app/praiseLog", viewPath = "/WEB-INF/view")
public class PraiseLogController extends Controller
{
	
	 public void getPraise(){
		 
    	String webKeyID = getPara("webKeyID", "");
    	String userKeyID = getPara("userKeyID", "");
    	 
    	 PraiseLogService praiseLogService = new PraiseLogService();
    	 Map map = praiseLogService.getPraise(webKeyID, userKeyID);
    	 
    	 renderJson(map);
	 }
	 
	 public void setPraise(){
		 
		 String webKeyID = getPara("webKeyID", "");
		 String userKeyID = getPara("userKeyID", "");
		 
		 PraiseLogService praiseLogService = new PraiseLogService();
		 boolean clicked = praiseLogService.setPraise(webKeyID, userKeyID);
		 
		 // The plain-text body is "true" when a like was added and "false" when an existing one
		 // was removed.
		 renderText(clicked + "");
		 
	 }
}
