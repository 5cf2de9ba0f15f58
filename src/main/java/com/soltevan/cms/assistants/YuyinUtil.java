/*
 * Fetches an access token by client-credentials grant from the URL in property baiduTokenUrl, with
 * client_id and client_secret read from "assistants" settings. It returns the access_token field
 * of the JSON reply. main runs initConsole first so settings and properties are readable.
 */
package com.soltevan.cms.assistants;

import com.alibaba.fastjson.JSON;
import com.soltevan.platform.config.Config;
import com.soltevan.platform.config.MyConfig;
import com.jfinal.kit.HttpKit;
import com.jfinal.kit.PropKit;

public class YuyinUtil {
	
	public static String getToken()
	{
		String client_id = Config.dao.getConfigVal("assistants", "client_id");
		String client_secret= Config.dao.getConfigVal("assistants", "client_secret");
		
		String json = HttpKit.get(PropKit.get("baiduTokenUrl")+"?grant_type=client_credentials&client_id="+client_id+"&client_secret="+client_secret);
		return JSON.parseObject(json).getString("access_token");
	}
	
	public static void main(String args[])
	{
		MyConfig mc = new MyConfig();
		mc.initConsole();
		System.out.println(getToken());
	}

}
