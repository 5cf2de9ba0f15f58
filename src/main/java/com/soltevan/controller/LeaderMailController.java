/*
 * Handles letters sent online to leaders. The public input page, saveData and the two data helpers
 * are exempted from inherited interceptors by @Clear. The remaining actions list waiting and
 * answered letters, show one letter with its reply, and submit replies or other operations through
 * LeaderMailService. input builds its page by calling getUserAndInfoNum and getByPageNew directly,
 * which also serve as their own actions. Results are sent as JSON maps or as flag/message JSON
 * text.
 */
package com.soltevan.controller;

import com.jfinal.aop.Clear;
import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.LeaderMail;
import com.soltevan.platform.model.User;
import com.soltevan.service.LeaderMailService;
import com.jfinal.kit.StrKit;

import java.util.HashMap;
import java.util.Map;

@ControllerBind(controllerKey = "/myconsole/leadermail", viewPath = "/WEB-INF/view/leadermail")
@SuppressWarnings("unchecked")
public class LeaderMailController extends BaseController {
	LeaderMailService doService=new LeaderMailService();//定义一个service

	/**
	 * 网上问政
	 */
	public void index() {
		render("tree.html");
	}
	
	/**
	 * 待回复--列表
	 */
	public void waitList() {
		render("waitlist.html");
	}
	
	/**
	 * 回复--列表
	 */
	public void alreadyList() {
		render("alreadylist.html");
	}
	
	/**
	 * 提交--页面
	 */
	@Clear
	public void input() {
		// Both helpers also call renderJson or renderText themselves; render("input.html") is
		// called last, and in JFinal the last render set is the one sent.
		setAttr("UserAndInfoNum", getUserAndInfoNum());
		setAttr("NewListData", getByPageNew());//最新数据
		render("input.html");
	}

	/**
	 * 待回复--分页查询
	 */
	public void getByPageForWait() {
		Map map = new HashMap();
		try {
			// A failing query leaves the empty map, so the grid receives {}.
			map = doService.getByPageForWait(getRequest(),getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		renderJson(map);
	}
	
	/**
	 * 回复--分页查询
	 */
	public void getByPageForAlready() {
		Map map = new HashMap();
		try {
			// As with the waiting list, any exception results in an empty JSON object being sent.
			map = doService.getByPageForAlready(getRequest(),getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		renderJson(map);
	}

	/**
	 * 来信提交
	 */
	@Clear
	public String saveData() throws Exception {
		String strReturnValue="";
		JSONObject objReturnValue=new JSONObject();
		LeaderMail doModel = (LeaderMail) getModel(LeaderMail.class,true);
		// The flag and message follow the service's boolean; an exception from saveData is not
		// caught here and propagates.
		if(doService.saveData(doModel)){
			objReturnValue.put("flag", true);
			objReturnValue.put("message", "来信提交成功！");
			strReturnValue=objReturnValue.toJSONString();
		} else{
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "来信提交失败！");
			strReturnValue=objReturnValue.toJSONString();
		}
		renderText(strReturnValue);
		return strReturnValue;
	}
	
	/**
	 * 获取用户与信息数
	 */
	@Clear
	public JSONObject getUserAndInfoNum() {
		JSONObject objReturnValue=new JSONObject();
		try {
			// On error the empty JSONObject created above is rendered and returned.
			objReturnValue = doService.getUserAndInfoNum();
		} catch (Exception e) {
			e.printStackTrace();
		}
		renderJson(objReturnValue);
		return objReturnValue;
	}
	
	/**
	 * 获取网上提问最新数据
	 */
	@Clear
	public String getByPageNew(){
		String page=getPara("page","1");//页数
		String pageSize=getPara("pagesize","10");//每页数量
		// Defaults 1 and 10 apply only when the parameters are absent; a non-numeric value makes
		// parseInt throw before the try block.
		int iPage=Integer.parseInt(page);
		int iPageSize=Integer.parseInt(pageSize);
		String returnValue="";
		try {
			returnValue=doService.getByPageNew(iPage,iPageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		renderText(returnValue);
		return returnValue;
	}
	
	public void selectInfo(){
		// A missing keyid becomes "" and is passed to both content lookups.
		String keyID = getPara("keyid","");
		String dataContent = doService.getDataContent(keyID);
		String replyContent = doService.getReplyContent(keyID);
		setAttr("keyid", keyID);
		setAttr("DataContent", dataContent);
		setAttr("ReplyContent", replyContent);
		render("replyinfo.html");
	}
	
	/**
	 * 回复提交
	 */
	public String replyData() {
		String keyID = getPara("keyid","");
		String replyContent = getPara("replycontent","");
		User user=getSessionAttr("User");
		// The reply is handed to the service with the session User, which is null when no User
		// attribute is set.
		String strReturnValue = doService.replyData(keyID,replyContent,user);
		renderText(strReturnValue);
		return strReturnValue;
	}
	
	/**
	 * 保存或更新
	 */
	@Override
	public String saveOrUpdate() throws Exception {
		String strOper = getPara("oper");
		String strDelKeyID = getPara("keyid");
		User user=getSessionAttr("User");
		JSONObject objReturnValue=new JSONObject();
		String strReturnValue="";
		// Unlike the dictionary controllers no model is bound here; only oper, keyid and the
		// session user reach the service.
		if(StrKit.notBlank(strOper)){
			strReturnValue=doService.saveOrUpdate(strOper, strDelKeyID,user);
		} else{
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "操作类型为空！");
			strReturnValue=objReturnValue.toJSONString();
		}
		renderText(strReturnValue);
		return strReturnValue;
	}

}
