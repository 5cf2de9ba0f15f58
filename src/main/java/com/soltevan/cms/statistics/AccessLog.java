/*
 * Active-record model for rows of t_accesslog, keyed by keyid. TongJiService saves one row per
 * tracked hit, and SaveLog aggregates these rows.
 */
package com.soltevan.cms.statistics;

import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Model;

/**
 * 访问记录(AccessLog)表实体类
 */
@TableBind(tableName = "t_accesslog", pkName = "keyid")
public class AccessLog extends Model<AccessLog> {
    
    private static final long serialVersionUID = -2709828949826509077L;
	public static AccessLog dao = new AccessLog();
}
