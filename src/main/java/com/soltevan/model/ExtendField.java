/*
 * Active-record model bound to t_extendfield with keyid as primary key, used through its dao
 * instance.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_extendfield", pkName = "keyid")
public class ExtendField extends BaseModel<ExtendField>{

	public static ExtendField dao=new ExtendField();
}
