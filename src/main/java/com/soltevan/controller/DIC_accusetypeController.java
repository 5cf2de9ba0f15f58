/*
 * Maintains DIC_accusetype records in the console. index renders the page, getByPage returns
 * DIC_accusetypeService grid data as JSON, and saveOrUpdate sends the operation, the bound model,
 * keyid and the session user to the service. The service's text result is echoed back.
 */
package com.soltevan.controller;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.DIC_accusetype;
import com.soltevan.platform.model.User;
import com.soltevan.service.DIC_accusetypeService;
import com.jfinal.kit.StrKit;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;

/**
 * The class-level permission covers every action here, so index's own annotation repeats the same
 * check.
 */
@RequiresPermissions("web.lexical.list")
@ControllerBind(controllerKey = "/myconsole/dic_accusetype",viewPath = "/WEB-INF/view/comment")
public class DIC_accusetypeController extends BaseController{
	DIC_accusetypeService dic_accusetypeService = new DIC_accusetypeService();
	@RequiresPermissions("web.lexical.list")
	public void index()
	{
		render("dic_accusetype.html");
	}
	public void getByPage(){
		// If the service throws, an empty map is rendered instead of an error.
		Map<?, ?> map = new HashMap();
		try {
			map = dic_accusetypeService.getByPage(getRequest(),getSession());
		} catch (Exception e) {

		e.printStackTrace();
		}
		renderJson(map);
	}
	
	@Override
	public String saveOrUpdate() throws Exception {
		String strOper = getPara("oper");
		String strDelKeyID = getPara("keyid");
		User user = getSessionAttr("User");
		JSONObject objReturnValue = new JSONObject();
		DIC_accusetype dic_accusetype = (DIC_accusetype) getModel(DIC_accusetype.class, true);
		String strReturnValue = "";
		// A blank oper skips the service and returns {"flag":false} with an "operation type is
		// empty" message.
		if(StrKit.notBlank(strOper)) {
			strReturnValue = dic_accusetypeService.saveOrUpdate(strOper, dic_accusetype, strDelKeyID, user);
		}else {
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "操作类型为空！");
			strReturnValue = objReturnValue.toJSONString();
		}
		
		renderText(strReturnValue);
		return strReturnValue;
	}
}
