/*
 * Deletes t_link rows by KeyID and returns the affected row count. It also lists one site's links
 * in one column, in ascending SortID order. Each is a single SQL statement run through the shared
 * dao.
 */
package com.soltevan.cms.model;

import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;

import java.util.List;

@TableBind(tableName = "t_link", pkName = "keyid")
public class Link extends Model<Link>
 {

	private static final long serialVersionUID = -7350681440065946442L;


	public static final Link dao = new Link();

    public int deleteData(String strKeyID) {
        int iReturnValue= Db.update("delete from t_link where KeyID= ?", strKeyID);

	       return iReturnValue;
	}

	public List<Link> getListByColumnID(String strSiteID, String  strColumnID){
	   
	    return dao.find("select * from t_link where SiteID = ? and ColumnID = ? order by SortID asc ", strSiteID,strColumnID); 
	    }
		
}
