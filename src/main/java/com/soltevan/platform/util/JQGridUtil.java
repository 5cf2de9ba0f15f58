/*
 * Turns a jqGrid filter JSON into a SQL where-clause fragment meant to be appended after existing
 * conditions.
 */
package com.soltevan.platform.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.kit.StrKit;

/**
 * jqGrid 高级查询条件转 SQL
 */
public class JQGridUtil {

	/**
	 * {groupOp, rules:[{field, op, data}]} 转为以 " and " 开头的条件片段。
	 * 字段名只允许字母、数字、下划线和点，值中的单引号与反斜杠被转义。
	 */
	public static String json2sql(String filters) {
		if (StrKit.isBlank(filters)) {
			return "";
		}
		JSONObject json = JSONObject.parseObject(filters);
		// Any groupOp other than OR, including a missing one, joins rules with and.
		String groupOp = "OR".equalsIgnoreCase(json.getString("groupOp")) ? " or " : " and ";
		JSONArray rules = json.getJSONArray("rules");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; rules != null && i < rules.size(); i++) {
			JSONObject rule = rules.getJSONObject(i);
			String field = rule.getString("field");
			String cond = condition(rule.getString("op"), rule.getString("data"));
			// A rule is dropped when its field has other characters or its op is unknown, so
			// {field:"a b", op:"eq"} adds nothing.
			if (field == null || !field.matches("[A-Za-z0-9_.]+") || cond == null) {
				continue;
			}
			// The join word goes only between kept rules, never before the first.
			sb.append(sb.length() == 0 ? "" : groupOp).append(field).append(cond);
		}
		// The group is bracketed so an or group does not mix with outer conditions: eq on name
		// with x'y gives " and (name='x''y')"; no kept rules gives "".
		return sb.length() == 0 ? "" : " and (" + sb + ")";
	}

	private static String condition(String op, String data) {
		// Backslashes are doubled before quotes so the added quote escapes are not altered again;
		// null data counts as empty.
		String v = data == null ? "" : data.replace("\\", "\\\\").replace("'", "''");
		switch (op == null ? "" : op) {
		case "eq": return "='" + v + "'";
		case "ne": return "<>'" + v + "'";
		case "lt": return "<'" + v + "'";
		case "le": return "<='" + v + "'";
		case "gt": return ">'" + v + "'";
		case "ge": return ">='" + v + "'";
		case "bw": return " like '" + like(v) + "%'";
		case "bn": return " not like '" + like(v) + "%'";
		case "ew": return " like '%" + like(v) + "'";
		case "en": return " not like '%" + like(v) + "'";
		case "cn": return " like '%" + like(v) + "%'";
		case "nc": return " not like '%" + like(v) + "%'";
		case "nu": return " is null";
		case "nn": return " is not null";
		default: return null;
		}
	}

	private static String like(String v) {
		// Percent and underscore get a backslash in front so like treats them as plain characters
		// where backslash is the escape character.
		return v.replace("%", "\\%").replace("_", "\\_");
	}
}
