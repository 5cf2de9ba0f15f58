/*
 * Model for the t_datadic table, keyed by keyid, with dao as the shared query instance.
 */
package com.soltevan.platform.unitedic;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

/**
 * 统一数据字典
 */
@TableBind(tableName = "t_datadic", pkName = "keyid")
public class DataDic extends BaseModel<DataDic> {

	private static final long serialVersionUID = 1L;

	public static final DataDic dao = new DataDic();
}
