/*
 * Active-record model for t_savespace. It lists every row ordered by SortID ascending, and it
 * deletes one row by KeyID, returning the number of rows removed (zero when nothing matches).
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;

import java.util.List;

@TableBind(tableName = "t_savespace", pkName = "keyid")
public class SaveSpace extends BaseModel<SaveSpace>{

	private static final long serialVersionUID = -5147577235142001254L;
	public static final SaveSpace dao=new SaveSpace();
	
	public List<SaveSpace> getSaveSpaceList()
	{
		return dao.find("select * from t_savespace  order by SortID asc ");
	}
	
	public int deleteData(String strKeyID)
	{
		int iReturnValue=Db.update("delete from t_savespace where KeyID= ?",strKeyID);
		return iReturnValue;
	}
}
