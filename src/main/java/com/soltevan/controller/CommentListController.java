/*
 * Backs the console comment list. index requires web.comment.tree, getByPage returns
 * CommentService grid data as JSON, and saveOrUpdate sends the grid operation, the bound Comment
 * model, keyid and the session user to the service. The service's text reply is echoed back.
 */
package com.soltevan.controller;

import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Comment;
import com.soltevan.platform.model.User;
import com.soltevan.service.CommentService;
import com.jfinal.kit.StrKit;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;

@ControllerBind(controllerKey = "/myconsole/commentlist",viewPath = "/WEB-INF/view/comment")
public class CommentListController extends BaseController {
	CommentService doService = new CommentService();
	@RequiresPermissions("web.comment.tree")
	public void index()
	{
		render("commentlist.html");
	}
	
	public void getByPage(){
		// A service failure renders an empty map, so the grid gets {}.
		Map<?, ?> map = new HashMap();
		try {
			map = doService.getByPage(getRequest(),getSession());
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
		Comment doModel = (Comment) getModel(Comment.class, true);
		String strReturnValue = "";
		// A blank oper skips the service and returns {"flag":false} with an "operation type is
		// empty" message.
		if(StrKit.notBlank(strOper)) {
			strReturnValue = doService.saveOrUpdate(strOper, doModel, strDelKeyID, user);
		}else {
			objReturnValue.put("flag", false);
			objReturnValue.put("message", "操作类型为空！");
			strReturnValue = objReturnValue.toJSONString();
		}
		
		renderText(strReturnValue);
		return strReturnValue;
	}
}
