/*
 * Opens the parameter dictionary page at /myconsole/parameter. It checks the web.lexical.list
 * permission and takes its tree actions from TreeController, typed to Site.
 */
package com.soltevan.controller;

import com.soltevan.core.TreeController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Site;
import com.soltevan.service.SiteService;

import org.apache.shiro.authz.annotation.RequiresPermissions;

@ControllerBind(controllerKey = "/myconsole/parameter", viewPath = "/WEB-INF/view")
public class ParameterController extends TreeController<Site>
{
	SiteService siteService = new SiteService();
	@RequiresPermissions("web.lexical.list")
	public void index()
	{
		render("dic/parameter.html");
	}	
}
