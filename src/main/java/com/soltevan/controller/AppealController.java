/*
 * Handles appeals (complaints) in the console. index, waitList and alreadyList only render pages,
 * and the two getByPage endpoints return AppealService grid data as JSON. The @Clear actions
 * input, saveData, getUserAndInfoNum and getByPageNew skip the inherited interceptors for public
 * submission. selectInfo loads an appeal and its reply for replyinfo.html, and replyData stores a
 * reply under the session user.
 */
package com.soltevan.controller;

import com.jfinal.aop.Clear;
import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Appeal;
import com.soltevan.platform.model.User;
import com.soltevan.service.AppealService;
import com.jfinal.kit.StrKit;

import java.util.HashMap;
import java.util.Map;

@ControllerBind(controllerKey = "/myconsole/appeal",viewPath = "/WEB-INF/view/appeal")
public class AppealController extends BaseController{

	AppealService doService = new AppealService();
	public void index()
	{
		render("tree.html");
	}
	public void waitList()
	{
		render("waitlist.html");
	}
	
	public void alreadyList()
	{
		render("alreadylist.html");
	}
	@Clear
	public void input()
	{
		// Both helpers also render JSON or text, but the later render("input.html") is the one
		// that decides the response.
		setAttr("UserAndInfoNum", getUserAndInfoNum());
		setAttr("NewListData", getByPageNew());
		render("input.html");
	}
	public void getByPageForWait(){
		// If the service throws, the empty map is rendered, so the grid receives {} instead of an
		// error.
		Map<?, ?> map = new HashMap();
		try {
			map = doService.getByPageForWait(getRequest(),getSession());
		} catch (Exception e) {

		e.printStackTrace();
		}
		renderJson(map);
	}
	public void getByPageForAlready(){
		Map<?, ?> map = new HashMap();
		try {
			map = doService.getByPageForAlready(getRequest(),getSession());
		} catch (Exception e) {

		e.printStackTrace();
		}
		renderJson(map);
	}
	@Clear
	public String saveData() throws Exception{
		String strReturnValue="";
		JSONObject objReturnValue = new JSONObject();
		// The true argument makes binding skip request values that fail type conversion instead of
		// throwing.
		Appeal doModel = (Appeal) getModel(Appeal.class , true);
		if( doService.saveData(doModel))
		{

			objReturnValue.put("flag", true);
			objReturnValue.put("message", "投诉提交成功！");
			strReturnValue=objReturnValue.toJSONString();
		}
		else
		{
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "投诉提交失败！");
			strReturnValue= objReturnValue.toJSONString();
		}
		
		
		
		renderText(strReturnValue);	
		// The JSON is both rendered as text and returned, so other Java code can reuse it.
		return strReturnValue;

	}
	
	@Clear
	public JSONObject getUserAndInfoNum() {
		JSONObject objReturnValue = new JSONObject();
		try {
			objReturnValue = doService.getUserAndInfoNum();
		} catch (Exception e) {
			
		e.printStackTrace();
		}
		// When this is called from input(), this render is overridden by that action's later
		// render.
		renderJson(objReturnValue);
		return objReturnValue;
	}
	
	@Clear
	public String getByPageNew() {
		// page defaults to 1 and pagesize to 10. A non-numeric value throws NumberFormatException
		// from parseInt, outside the try.
		String page = getPara("page","1");
		String pageSize = getPara("pagesize","10");
		int iPage = Integer.parseInt(page);
		int iPageSize = Integer.parseInt(pageSize);
		String returnValue = "";
		try {
			returnValue = doService.getByPageNew(iPage, iPageSize);
		} catch (Exception e) {
			
		e.printStackTrace();
		}
		renderText(returnValue);
		return returnValue;
	}
	public void selectInfo(){
		String keyID = getPara("keyid","");
		String dataContent = doService.getDataContent(keyID);
		String replyContent = doService.getReplyContent(keyID);
		setAttr("keyid", keyID);
		setAttr("DataContent", dataContent);
		setAttr("ReplyContent", replyContent);
		render("replyinfo.html");
	}
	
	public String replyData() {
		String keyID = getPara("keyid","");
		String replyContent = getPara("replycontent","");
		// The user is null when the session has no "User" attribute.
		User user = getSessionAttr("User");
		String strReturnValue = doService.replyData(keyID, replyContent, user);
		renderText(strReturnValue);
		return strReturnValue;
	}
	@Override
	public String saveOrUpdate() throws Exception {
		String strOper = getPara("oper");
		String strDelKeyID = getPara("keyid");
		User user = getSessionAttr("User");
		JSONObject objReturnValue = new JSONObject();
		String strReturnValue = "";
		// A blank oper never reaches the service; the caller gets {"flag":false} with an
		// "operation type is empty" message.
		if(StrKit.notBlank(strOper)) {
			strReturnValue = doService.saveOrUpdate(strOper, strDelKeyID, user);
		}else {
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "操作类型为空！");
			strReturnValue = objReturnValue.toJSONString();
		}
		
		renderText(strReturnValue);
		return strReturnValue;
	}
}
