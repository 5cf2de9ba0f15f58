/*
 * Serves the comment-auditing settings page with the current on-flag from CommentAuditingService.
 * saveOrUpdate binds a CommentAuditing model from the request and sends it, with the FieldName and
 * FieldValue parameters, to the service. The service's text result goes back unchanged to the
 * client.
 */
package com.soltevan.controller;

import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.CommentAuditing;
import com.soltevan.platform.model.Log;
import com.soltevan.service.CommentAuditingService;

import org.apache.shiro.authz.annotation.RequiresPermissions;

@ControllerBind(controllerKey = "/myconsole/commentauditing",viewPath = "/WEB-INF/view/comment")
public class CommentAuditingController extends BaseController<Log> {
	CommentAuditingService commentAuditingService = new CommentAuditingService();
	/**
	 * Shiro allows this only to subjects holding the web.comment.tree permission.
	 */
	@RequiresPermissions("web.comment.tree")
	public void index()
	{
		setAttr("onflag", commentAuditingService.getOnFlag());
		render("commentauditing.html");
	}
	@Override
	public String saveOrUpdate() throws Exception {
		String strReturnValue="";
		String strFieldName = getPara("FieldName");
		String strFieldValue = getPara("FieldValue");
		CommentAuditing commentAuditing = getModel(CommentAuditing.class, true);
		// The service decides which field to change from FieldName and FieldValue. This action
		// only forwards the values and echoes the result.
		strReturnValue = commentAuditingService.saveOrUpdate(commentAuditing, strFieldName, strFieldValue);
		renderText(strReturnValue);
		return strReturnValue;
	}
}
