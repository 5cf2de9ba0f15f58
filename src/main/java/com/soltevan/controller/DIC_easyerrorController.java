/*
 * Manages the easy-error dictionary as a tree, with web.lexical.list required on the whole class.
 * index embeds every record as JSON for the page, and getByTree returns the children of one node
 * as JSON. saveOrUpdate passes the operation, the bound model, the key id and the session user to
 * the service and replies with its text.
 */
package com.soltevan.controller;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.TreeController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.DIC_easyerror;
import com.soltevan.platform.model.User;
import com.soltevan.service.DIC_easyerrorService;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.StrKit;

import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;

@RequiresPermissions("web.lexical.list")
@ControllerBind(controllerKey = "/myconsole/dic_easyerror", viewPath = "/WEB-INF/view")
@SuppressWarnings({"unchecked","rawtypes"})
public class DIC_easyerrorController extends TreeController<DIC_easyerror>{

	DIC_easyerrorService dic_easyerrorService=new DIC_easyerrorService();

	@RequiresPermissions("web.lexical.list")
	public void index() {

		setAttr("dic_easyerrors", JsonKit.toJson(dic_easyerrorService.getAllData()));
		render("dic/dic_easyerror.html");
	}
	
	public void getByTree(){
		// With no nodeid the root id "0" is used, so the first tree request loads the top-level
		// entries.
		String strParentID=getPara("nodeid","0");
		Map map=dic_easyerrorService.getByTree(strParentID);
		renderJson(map);
	}

	public String saveOrUpdate() throws Exception {
		String strOper = getPara("oper");
		String strDelKeyID = getPara("keyid");
		User user=getSessionAttr("User");
		JSONObject objReturnValue=new JSONObject();
		DIC_easyerror dic_easyerror = getModel(DIC_easyerror.class, true);
		String strReturnValue="";
		// Only a non-blank oper reaches the service; otherwise a JSON object with flag false and a
		// message is built and sent as text instead.
		if(StrKit.notBlank(strOper)){
			strReturnValue=dic_easyerrorService.saveOrUpdate(strOper, dic_easyerror,strDelKeyID,user);
		}
		else {
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "操作类型为空！");
			strReturnValue=objReturnValue.toJSONString();
		}

		// The reply is rendered as plain text and also returned.
		renderText(strReturnValue);
		return strReturnValue;
	}
}
