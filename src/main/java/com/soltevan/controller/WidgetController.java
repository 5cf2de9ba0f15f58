/*
 * Renders the console page for system widgets: index hands the view a fixed list of widget types,
 * then renders widget.html.
 */
package com.soltevan.controller;

import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Widget;

/**
 * 系统部件
 */
@ControllerBind(controllerKey = "/myconsole/widget", viewPath = "/WEB-INF/view")
public class WidgetController extends BaseController<Widget> {

	public void index() {
		// Entries are separated by semicolons, and each is a two-digit code and a label joined by
		// a colon; the view has to split this format.
		String widgetType = "01:信息列表;02:栏目列表;03:静态文字";
		setAttr("widgetType", widgetType);
		render("widget.html");
	}
}
