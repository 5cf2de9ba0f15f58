/*
 * Turns a Chinese string from the chinese parameter into its first-letter spelling and returns
 * that as plain text.
 */
package com.soltevan.controller;

import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.util.PinYinUtil;
import com.jfinal.core.Controller;

@ControllerBind(controllerKey = "/myconsole/pinyin", viewPath = "/WEB-INF/view")
public class PinYinController extends Controller {

	public void getFirstSpell() {
		String chinese = getPara("chinese");
		this.renderText(PinYinUtil.getFirstSpell(chinese));
	}
}
