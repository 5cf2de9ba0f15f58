/*
 * ActiveRecord model bound to t_appeal, with keyid as its primary key. dao is the shared query
 * instance, and delete removes a row by KeyID, returning the number of rows affected.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;

@TableBind(tableName = "t_appeal", pkName = "keyid")
public class Appeal extends BaseModel<Appeal> {

	private static final long serialVersionUID = 7712165769409692053L;

	public static final Appeal dao = new Appeal();

	public int delete(String strDelKeyID) {
		int iReturnValue = Db.update("delete from  t_appeal where KeyID = ?",
				strDelKeyID);
		return iReturnValue;
	}
	
}
