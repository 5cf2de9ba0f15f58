/*
 * Active-record model for t_leavemessage keyed by keyid. It adds a delete that removes the row
 * matching the given KeyID and returns the affected row count.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;

@TableBind(tableName = "t_leavemessage", pkName = "keyid")
public class LeaveMessage extends BaseModel<LeaveMessage>{

	private static final long serialVersionUID = 6022997379973592467L;
	public static final LeaveMessage dao=new LeaveMessage();
	
	
	public int delete(String strDelKeyID) {
		
		int iReturnValue = Db.update("delete from  t_leavemessage where KeyID = ?", strDelKeyID);
		return iReturnValue;
	}
	
	
}
