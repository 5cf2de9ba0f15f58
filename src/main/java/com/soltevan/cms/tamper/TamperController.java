/*
 * Serves the console page for tamper-protection settings, saves submitted settings to the "tamper"
 * config, and starts a background rebuild of watermark files. All three actions require the
 * system.tamper.setting permission.
 */
package com.soltevan.cms.tamper;

import com.soltevan.cms.store.StoreDisk;
import com.soltevan.core.routebind.ControllerBind;
import com.soltevan.platform.config.Config;
import com.soltevan.platform.util.SpringContextUtil;
import com.jfinal.core.Controller;

import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;

/**
 * 防篡改设置
 */
@ControllerBind(controllerKey = "/myconsole/tamper", viewPath = "/WEB-INF/view/platform")
public class TamperController extends Controller
{
	/**
	 * 设置防篡改水印
	 */
	@RequiresPermissions("system.tamper.setting")
	public void index()
	{
		Map<String, String> config = Config.dao.getConfig("tamper");
		setAttr("tamper", config);
		render("tamper.html");
	}

	/**
	 * 设置防篡改水印
	 */
	@RequiresPermissions("system.tamper.setting")
	public void saveOrUpdate()
	{
		// Passes every request parameter to setConfig and replies with "true" or "false".
		boolean rtn = Config.dao.setConfig(getParaMap());
		renderText(rtn + "");
	}
	
	/**
	 * 重新生成当前网站静态文件下的所有防篡改md5
	 */
	@RequiresPermissions("system.tamper.setting")
	public void generate()
	{
		StoreDisk storeDisk = (StoreDisk) SpringContextUtil.getApplicationContext().getBean("storeDisk");
		// Rebuilds under the storeDisk root; the reply is sent at once, before the background run
		// has finished.
		TamperService tamperService = new TamperService(storeDisk.getDiskPath());
		tamperService.initAsync();
		renderText("执行成功");
	}
}
