/*
 * ActiveRecord model bound to the same t_comment table as Comment, so both models read and delete
 * the same rows. delete removes a row by KeyID and returns the affected row count.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;

@TableBind(tableName = "t_comment", pkName = "keyid")
public class CopyOfComment extends BaseModel<CopyOfComment> {

	private static final long serialVersionUID = 2359310233288931426L;

	public static final CopyOfComment dao = new CopyOfComment();
	
	public int delete(String strDelKeyID) {
		int iReturnValue = Db.update("delete from  t_comment where KeyID = ?",
				strDelKeyID);
		return iReturnValue;
	}
}
