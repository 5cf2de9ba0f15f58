/*
 * ActiveRecord model for t_config, where each row holds a value under a group and a key. Lookups
 * by group return a map, and lookups by group and key return a single string. setConfig writes
 * values back from a request parameter map.
 */
package com.soltevan.platform.config;

import com.jfinal.plugin.activerecord.Db;
import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统配置：按组(ConfigGroup)保存的键值(ConfigKey, ConfigValue)
 */
@TableBind(tableName = "t_config", pkName = "keyid")
public class Config extends BaseModel<Config> {

	private static final long serialVersionUID = 1L;

	public static final Config dao = new Config();

	/** 组内全部键值 */
	public Map<String, String> getConfig(String group) {
		Map<String, String> map = new HashMap<>();
		for (Config c : find("select * from t_config where ConfigGroup=?", group)) {
			// If a key repeats within a group, the last row read wins.
			map.put(c.getStr("ConfigKey"), c.getStr("ConfigValue"));
		}
		return map;
	}

	/** 组内某键的值，没有时为 "" */
	public String getConfigVal(String group, String key) {
		String val = Db.queryStr("select ConfigValue from t_config where ConfigGroup=? and ConfigKey=?", group, key);
		// A missing key reads as an empty string, so callers cannot tell it apart from a stored
		// empty value.
		return val == null ? "" : val;
	}

	/** 以“组.键”为名的参数逐一保存为配置值，其余参数忽略 */
	public boolean setConfig(Map<String, String[]> paraMap) {
		for (Map.Entry<String, String[]> e : paraMap.entrySet()) {
			// Only the first value of each parameter is stored. Names that match no group.key
			// update no row, and no rows are ever inserted, so the result is always true.
			Db.update("update t_config set ConfigValue=? where concat(ConfigGroup,'.',ConfigKey)=?", e.getValue()[0], e.getKey());
		}
		return true;
	}
}
