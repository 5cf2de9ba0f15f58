/*
 * Manages friendly links under /myconsole/friendlink. The index page shows the current site and
 * the column editor view for the column taken from the URL. Other actions come from
 * BaseController, typed to Link.
 */
package com.soltevan.controller;

import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Column;
import com.soltevan.model.Link;
import com.soltevan.model.Site;
import com.soltevan.service.ColumnService;

/**
 * <p>
 * 友情链接管理类
 * </p>
 */
@ControllerBind(controllerKey = "/myconsole/friendlink", viewPath = "/WEB-INF/view/cms")
public class LinkController extends BaseController<Link> {

	private ColumnService columnService = new ColumnService();

	public void index() {
		// getPara(0) reads the first URL segment after the action. For /myconsole/friendlink/abc
		// it gives abc as the column ID.
		String strColumnID = getPara(0);
		Site currentSite = getSessionAttr("currentSite");
		Column col = columnService.getColumnEditView(strColumnID);
		setAttr("currentSite", currentSite);
		setAttr("column", col);
		render("link.html");
	}
}
