/*
 * Maintains the tag dictionary as a tree, with web.lexical.list required on the class. index puts
 * all tags on the page as JSON, and getByTree returns one node's children. saveOrUpdate forwards
 * the operation, bound DIC_tag, key id and session user to the service and renders its answer.
 */
package com.soltevan.controller;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.TreeController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.DIC_tag;
import com.soltevan.platform.model.User;
import com.soltevan.service.DIC_tagService;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.StrKit;

import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;

@RequiresPermissions("web.lexical.list")
@ControllerBind(controllerKey = "/myconsole/dic_tag", viewPath = "/WEB-INF/view")
@SuppressWarnings({"unchecked","rawtypes"})
public class DIC_tagController extends TreeController<DIC_tag> {

	DIC_tagService dic_tagService = new DIC_tagService();

	@RequiresPermissions("web.lexical.list")
	public void index() {
		setAttr("dic_tags", JsonKit.toJson(dic_tagService.getAllData()));
		render("dic/dic_tag.html");
	}

	public void getByTree() {
		// Without a nodeid parameter the root "0" is queried.
		String strParentID = getPara("nodeid", "0");
		Map map = dic_tagService.getByTree(strParentID);
		renderJson(map);
	}

	public String saveOrUpdate() throws Exception {
		String strOper = getPara("oper");
		String strDelKeyID = getPara("keyid");
		User user=getSessionAttr("User");
		JSONObject objReturnValue=new JSONObject();
		DIC_tag dic_tag = getModel(DIC_tag.class, true);
		String strReturnValue="";
		// A blank oper never reaches the service; the client gets flag false with an
		// empty-operation message.
		if(StrKit.notBlank(strOper)){
			strReturnValue=dic_tagService.saveOrUpdate(strOper, dic_tag,strDelKeyID,user);
		}
		else {
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "操作类型为空！");
			strReturnValue=objReturnValue.toJSONString();
		}

		// The text is both rendered and returned, so callers inside the controller can reuse it.
		renderText(strReturnValue);
		return strReturnValue;
	}
	
}
