/*
 * Only renders commenttree.html at its index action, with no permission check or data loading.
 */
package com.soltevan.controller;

import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.model.Log;

@ControllerBind(controllerKey = "/myconsole/commenttree",viewPath = "/WEB-INF/view/comment")
public class CommentTreeController extends BaseController<Log> {
	public void index()
	{
		render("commenttree.html");
	}
}
