/*
 * Renders the dic/safe.html page for the safe console route and inherits the rest of its behaviour
 * from TreeController over the DIC_lexicalonflag model.
 */
package com.soltevan.cms.controller;

import com.soltevan.core.TreeController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.DIC_lexicalonflag;

import org.apache.shiro.authz.annotation.RequiresPermissions;

@ControllerBind(controllerKey = "/myconsole/safe", viewPath = "/WEB-INF/view")
public class SafeController extends TreeController<DIC_lexicalonflag> {
	/**
	 * Shiro refuses this page unless the subject holds system.safe.list.
	 */
	@RequiresPermissions("system.safe.list")
	public void index() {
		render("dic/safe.html");
	}

}
