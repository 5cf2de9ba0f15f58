/*
 * Binds the WebQueue model to the /myconsole/webQueueC console route; it declares no members, so
 * every action is inherited from BaseController.
 */
package com.soltevan.cms.controller;

import com.soltevan.cms.model.WebQueue;
import com.soltevan.core.BaseController;
import com.soltevan.core.routebind.ControllerBind;

@ControllerBind(controllerKey = "/myconsole/webQueueC", viewPath = "/WEB-INF/view")
public class WebQueueController extends BaseController<WebQueue> {
}
