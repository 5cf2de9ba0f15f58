/*
 * Maintains the upload file-type dictionary as a tree, guarded by system.parameter.list on both
 * the class and index. index serialises every record to JSON for the page. getByTree returns the
 * children of the requested node. saveOrUpdate hands the operation, bound model, key id and
 * session user to the service and returns its reply as text.
 */
package com.soltevan.controller;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.TreeController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.DIC_uploadfiletype;
import com.soltevan.platform.model.User;
import com.soltevan.service.DIC_uploadfiletypeService;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.StrKit;

import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;

@RequiresPermissions("system.parameter.list")
@ControllerBind(controllerKey = "/myconsole/dic_uploadfiletype", viewPath = "/WEB-INF/view")
@SuppressWarnings({"unchecked","rawtypes"})
public class DIC_uploadfiletypeController extends TreeController<DIC_uploadfiletype> {

	DIC_uploadfiletypeService dic_uploadfiletypeService=new DIC_uploadfiletypeService();

	@RequiresPermissions("system.parameter.list")
	public void index() {
		setAttr("dic_uploadfiletypes", JsonKit.toJson(dic_uploadfiletypeService.getAllData()));
		render("dic/dic_uploadfiletype.html");
	}
	
	public void getByTree(){
		// A missing nodeid defaults to the root id "0", so the initial load shows the top level.
		String strParentID=getPara("nodeid","0");
		Map map=dic_uploadfiletypeService.getByTree(strParentID);
		renderJson(map);
	}

	public String saveOrUpdate() throws Exception {
		String strOper = getPara("oper");
		String strDelKeyID = getPara("keyid");
		User user=getSessionAttr("User");
		JSONObject objReturnValue=new JSONObject();
		DIC_uploadfiletype dic_uploadfiletype = getModel(DIC_uploadfiletype.class, true);
		String strReturnValue="";
		// Only a non-blank oper is passed on; otherwise a flag false JSON message is produced here
		// without touching the service.
		if(StrKit.notBlank(strOper)){
			strReturnValue=dic_uploadfiletypeService.saveOrUpdate(strOper, dic_uploadfiletype,strDelKeyID,user);
		} else {
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "操作类型为空！");
			strReturnValue=objReturnValue.toJSONString();
		}

		// The same string is rendered as plain text and returned.
		renderText(strReturnValue);
		return strReturnValue;
	}
	
}
