/*
 * ActiveRecord model for the dic_accusetype dictionary. Its shared dao runs TName uniqueness
 * checks for create and edit, and deletes entries by KeyID.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;

/**
 * 举报类型模型
 */
@TableBind(tableName = "dic_accusetype", pkName = "keyid")
public class DIC_accusetype extends BaseModel<DIC_accusetype> {

    private static final long serialVersionUID = 1459826357807539701L;

    public static final DIC_accusetype dao = new DIC_accusetype();


    public boolean checkTName(String strTName) {
        // Returns true when any entry already uses this TName, so a new entry with a duplicate
        // name can be refused.
        DIC_accusetype col = dao.findFirst("select KeyID from dic_accusetype where TName = ?", strTName);
        return null != col;
    }

    public boolean checkTNameForEdit(String strTName, String strKeyID) {
        // Excludes the entry being edited, so saving an entry under its current name is not
        // treated as a duplicate.
        DIC_accusetype col = dao.findFirst("select KeyID from dic_accusetype where TName = ? and KeyID !=?", strTName, strKeyID);
        return null != col;
    }

    public int delete(String strDelKeyID) {
        // Returns the number of rows deleted, which is 0 when no row has the KeyID.
        int iReturnValue = Db.update("delete from  dic_accusetype where KeyID = ?",
                strDelKeyID);
        return iReturnValue;
    }
}
