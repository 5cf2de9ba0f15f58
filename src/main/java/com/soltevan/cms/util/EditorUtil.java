/*
 * Returns one editor setting by key from ConfigManager's full config, loaded from the work path
 * and context root; missing keys throw.
 */
package com.soltevan.cms.util;

import com.baidu.ueditor.ConfigManager;
import com.soltevan.core.MyUtil;

import org.json.JSONObject;

public class EditorUtil {
	public static String getEditorConfig(String key){
		String rootPath=MyUtil.getCTX();
		JSONObject json = ConfigManager.getInstance(MyUtil.getWorkPath(), rootPath, rootPath + "/myconsole/ueditor").getAllConfig();
		return json.getString(key);
	}
}
