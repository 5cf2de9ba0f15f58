/*
 * Named counters kept in t_increment, one row per keyid with a CurValue column.
 */
package com.soltevan.platform.model;

import com.jfinal.plugin.activerecord.Db;
import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

/**
 * 命名计数器，keyid 为计数器名称
 */
@TableBind(tableName = "t_increment", pkName = "keyid")
public class Increment extends BaseModel<Increment> {

	private static final long serialVersionUID = 1L;

	public static final Increment dao = new Increment();

	/** 计数器 name 加一后的值 */
	public synchronized int getID(String name) {
		// The increment runs before the read, so the value returned is the new one: a counter at 5
		// returns 6. Synchronized only orders callers that share an instance, such as dao.
		Db.update("update t_increment set CurValue=CurValue+1 where keyid=?", name);
		return Db.queryInt("select CurValue from t_increment where keyid=?", name);
	}
}
