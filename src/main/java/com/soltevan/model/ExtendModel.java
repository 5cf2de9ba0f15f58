/*
 * Active-record model bound to t_extendmodel, keyed by keyid, with a shared dao instance for
 * queries.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_extendmodel", pkName = "keyid")
public class ExtendModel extends BaseModel<ExtendModel>{
	public static ExtendModel dao=new ExtendModel();
}
