/*
 * Passes an operation type, a target, a user id and the request on to Log.dao.saveUserLog.
 */
package com.soltevan.service;

import com.soltevan.platform.model.Log;

import javax.servlet.http.HttpServletRequest;

public class LogService{
	public void saveLogInfo(String opttype,String optobj,String optuserid,HttpServletRequest request){
		Log.dao.saveUserLog(opttype, optobj, optuserid, request);
	}
	
}
