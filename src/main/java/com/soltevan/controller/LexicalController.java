/*
 * Opens the lexical dictionary page at /myconsole/lexical for users who hold the web.lexical.list
 * permission. Its tree actions come from TreeController, typed to DIC_lexicalonflag.
 */
package com.soltevan.controller;

import com.soltevan.core.TreeController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.DIC_lexicalonflag;
import com.soltevan.service.DIC_lexicalonflagService;

import org.apache.shiro.authz.annotation.RequiresPermissions;

@ControllerBind(controllerKey = "/myconsole/lexical", viewPath = "/WEB-INF/view")
public class LexicalController extends TreeController<DIC_lexicalonflag>
{
	DIC_lexicalonflagService dic_lexicalonflagService = new DIC_lexicalonflagService();	
	@RequiresPermissions("web.lexical.list")
	public void index()
	{
		render("dic/lexical.html");
	}	
}
