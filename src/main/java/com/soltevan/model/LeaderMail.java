/*
 * Active-record model for t_leadermail keyed by keyid. Its delete removes the row with the given
 * KeyID and returns how many rows went.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;

@TableBind(tableName = "t_leadermail", pkName = "keyid")
public class LeaderMail extends BaseModel<LeaderMail>{
	
	private static final long serialVersionUID = -2331365548739247455L;
	public static final LeaderMail dao=new LeaderMail();
	
	public int delete(String strDelKeyID) {
		
		int iReturnValue = Db.update("delete from  t_leadermail where KeyID = ?", strDelKeyID);
		return iReturnValue;
	}
		
}
