/*
 * ActiveRecord model bound to t_comment, with keyid as its primary key. dao serves queries, and
 * delete removes a comment by KeyID, returning the affected row count.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;

@TableBind(tableName = "t_comment", pkName = "keyid")
public class Comment extends BaseModel<Comment> {

	private static final long serialVersionUID = 2359310233288931426L;

	public static final Comment dao = new Comment();
	
	public int delete(String strDelKeyID) {
		int iReturnValue = Db.update("delete from  t_comment where KeyID = ?",
				strDelKeyID);
		return iReturnValue;
	}
}
