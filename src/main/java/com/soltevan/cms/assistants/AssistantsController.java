/*
 * Console pages for the speech assistant. index requests a fresh access token on every call and
 * passes it to the view with the service parameter. config shows the "assistants" settings, and
 * save stores every request parameter through setConfig.
 */
package com.soltevan.cms.assistants;

import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.config.Config;
import com.jfinal.core.Controller;

import java.util.Map;

@ControllerBind(controllerKey = "/myconsole/assistants",viewPath = "/WEB-INF/view")
public class AssistantsController extends Controller{
	public void index()
	{
		String service = getPara("service", "");
		String token = YuyinUtil.getToken();
		setAttr("token",token);
		setAttr("service", service);
		render("assistants.html");
	}
	
	public void config()
	{
		Map<String, String> config = Config.dao.getConfig("assistants");
		setAttr("config", config);
		render("assistantsconfig.html");
	}
	
	public void save()
	{
		Config.dao.setConfig(this.getParaMap());
		renderText("保存成功");
	}
}
