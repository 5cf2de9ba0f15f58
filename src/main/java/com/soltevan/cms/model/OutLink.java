/*
 * Deletes t_outlink rows by KeyID and returns the affected row count. It also lists one site's
 * outside links in one column, in ascending SortID order. Each is a single SQL statement run
 * through the shared dao.
 */
package com.soltevan.cms.model;

import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;

import java.util.List;

@TableBind(tableName = "t_outlink", pkName = "keyid")
public class OutLink extends Model<OutLink>
 {

	private static final long serialVersionUID = -7350681440065946442L;


	public static final OutLink dao = new OutLink();

    public int deleteData(String strKeyID) {
        int iReturnValue= Db.update("delete from t_outlink where KeyID= ?", strKeyID);

	       return iReturnValue;
	}


	public List<OutLink> getListByColumnID(String strSiteID, String  strColumnID){
	   
	    return dao.find("select * from t_outlink where SiteID = ? and ColumnID = ? order by SortID asc ", strSiteID,strColumnID); 
	    }
		
}
