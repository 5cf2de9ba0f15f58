/*
 * Base ActiveRecord model. findAll loads every row of the table that the concrete model class is
 * mapped to, so it works only on mapped subclasses.
 */
package com.soltevan.core;

import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.TableMapping;

import java.util.List;

/**
 * 模型基类
 */
@SuppressWarnings("serial")
public class BaseModel<M extends BaseModel<M>> extends Model<M> {

	/** 表中全部记录 */
	public List<M> findAll() {
		return find("select * from " + TableMapping.me().getTable(getClass()).getName());
	}
}
