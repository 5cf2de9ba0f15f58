/*
 * Deletes t_software rows by KeyID and returns the affected row count, and lists the rows for one
 * site and column. The list query has no ORDER BY, so rows come back in whatever order the
 * database returns them.
 */
package com.soltevan.cms.model;

import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;

import java.util.List;

@TableBind(tableName = "t_software", pkName = "keyid")
public class Software extends Model<Software> {

       private static final long serialVersionUID = -7350681440065946442L;


       public static final Software dao = new Software();

       public int deleteData(String strKeyID) {
              int iReturnValue = Db.update("delete from t_software where KeyID= ?", strKeyID);

              return iReturnValue;
       }

       public List<Software> getListByColumnID(String strSiteID, String strColumnID) {

              return dao.find("select * from t_software where SiteID = ? and ColumnID = ?", strSiteID, strColumnID);
       }

}
