/*
 * Serves the auditing-type dictionary page, with the web.comment.tree check only on index. index
 * renders the view and getByPage hands the raw request and session to the service, returning its
 * map as JSON. saveOrUpdate binds a DIC_auditingtype from the request and has the service apply
 * the requested operation, then sends back the service's text.
 */
package com.soltevan.controller;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.DIC_auditingtype;
import com.soltevan.platform.model.User;
import com.soltevan.service.DIC_auditingtypeService;
import com.jfinal.kit.StrKit;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;

@ControllerBind(controllerKey = "/myconsole/dic_auditingtype", viewPath = "/WEB-INF/view/comment")
@SuppressWarnings({"unchecked","rawtypes"})
public class DIC_auditingtypeController extends BaseController {

	DIC_auditingtypeService doService=new DIC_auditingtypeService();

	@RequiresPermissions("web.comment.tree")
	public void index() {
		render("dic_auditingtype.html");
	}

	/**
	 * 分页查询
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	public void getByPage() {
		Map map = new HashMap();
		try {
			// On any exception the stack trace is printed and the empty map created above is still
			// rendered, so the client receives {} instead of an error.
			map = doService.getByPage(getRequest(),getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		renderJson(map);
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
		DIC_auditingtype doModel = (DIC_auditingtype) getModel(DIC_auditingtype.class, true);
		String strReturnValue="";
		// A blank or missing oper skips the service entirely and answers with a flag=false JSON
		// message; the bound model and keyid are then unused.
		if(StrKit.notBlank(strOper)){
			strReturnValue=doService.saveOrUpdate(strOper, doModel,strDelKeyID,user);
		} else {
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "操作类型为空！");
			strReturnValue=objReturnValue.toJSONString();
		}

		// The same string is written to the response as plain text and also returned to the
		// caller.
		renderText(strReturnValue);
		return strReturnValue;
	}
	
}
