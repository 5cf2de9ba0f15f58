/*
 * Opens the watermark management page; every other action comes from BaseController, typed to
 * Watermark.
 */
package com.soltevan.controller;

import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.model.Watermark;

@ControllerBind(controllerKey = "/myconsole/watermark", viewPath = "/WEB-INF/view")
public class WatermarkController extends BaseController<Watermark> {

	public void index() {
		render("watermark.html");
	}
}
