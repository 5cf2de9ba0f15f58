/*
 * Reads and maintains the tree-shaped dic_uploadfiletype table through the shared dao instance. It
 * returns one tree level per parent with a leaf flag, or the full list ordered by parent and sort
 * order. It also checks FileType for duplicates and removes rows by matching on TreePath.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

@TableBind(tableName = "dic_uploadfiletype", pkName = "keyid")
public class DIC_uploadfiletype extends BaseModel<DIC_uploadfiletype> {
	
	private static final long serialVersionUID = 8339716662393395508L;

	public static final DIC_uploadfiletype dao=new DIC_uploadfiletype();
	
	/**
	 * 获取文件类型
	 * @param strParentID
	 * @return
	 */
	public List<Record> getByTree(String strParentID)
	{	
		// Each row gets isleaf as the string 'true' when no row names it as ParentID, and 'false'
		// otherwise. Rows come back ordered by sortID.
		List<Record> list=Db.find("select s.*, case (select  count(*)  from dic_uploadfiletype where ParentID=s.KeyID ) when 0 then 'true' else 'false' END as isleaf from dic_uploadfiletype s where s.parentid=?    order by s.sortID asc",strParentID);
		return list;
	}
	
	/**
	 * 获取全部的文件类型
	 * @return
	 */
	public List<DIC_uploadfiletype> getAllData(){
		return find("select * from dic_uploadfiletype  order by parentid,sortID asc");
	}
	
	/**
	 * 查询文件类型名称是否存在
	 * @param strTName
	 * @return
	 */
	public boolean checkTName(String strTName)
	{
		boolean bReturnValue=false;
		// True when any row already has this FileType. Only KeyID is selected, since existence is
		// all that matters.
		DIC_uploadfiletype col=dao.findFirst("select KeyID from dic_uploadfiletype where FileType = ?",strTName);		
		if(col!=null)
		{
			bReturnValue=true;
		}
		return bReturnValue;
	}
	
	/**
	 * 更新文件类型名称是否存在
	 * @param strTName
	 * @param strKeyID
	 * @return
	 */
	public boolean checkTNameForEdit(String strTName,String strKeyID)
	{
		boolean bReturnValue=false;
		// Excludes the row being edited by its KeyID, so a record keeping its own FileType is not
		// reported as a duplicate.
		DIC_uploadfiletype col=dao.findFirst("select KeyID from dic_uploadfiletype where FileType = ? and KeyID !=?",strTName,strKeyID);
		if(col!=null)
		{
			bReturnValue=true;
		}
		return bReturnValue;
	}

	/**
	 * 删除文件类型
	 * @param strDelKeyID
	 * @return
	 */
	public int delete(String strDelKeyID) {
		
		// Removes every row whose TreePath contains the given text anywhere, so one call can
		// delete many rows. The result is the number of rows removed.
		int iReturnValue = Db.update("delete from  dic_uploadfiletype where TreePath like ?", "%"+strDelKeyID+"%");
		return iReturnValue;
	}
	
	
}
