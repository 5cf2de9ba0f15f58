/*
 * ActiveRecord model for the dic_auditingtype dictionary. Its shared dao checks TName uniqueness
 * for create and edit, and deletes entries by KeyID.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;

/**
 * 审查类型模型
 */
@TableBind(tableName = "dic_auditingtype", pkName = "keyid")
public class DIC_auditingtype extends BaseModel<DIC_auditingtype> {

    private static final long serialVersionUID = 8609270974115683091L;

    public static final DIC_auditingtype dao = new DIC_auditingtype();


    public boolean checkTName(String strTName) {
        // Returns true when any entry already uses this TName, so adding a duplicate name can be
        // blocked.
        DIC_auditingtype col = dao.findFirst("select KeyID from dic_auditingtype where TName = ?",strTName);
        return null != col;
    }

    public boolean checkTNameForEdit(String strTName, String strKeyID) {
        // Skips the entry being edited, so saving it under its own current name does not count as
        // a clash.
        DIC_auditingtype col = dao.findFirst("select KeyID from dic_auditingtype where TName = ? and KeyID !=?",strTName,strKeyID);
        return null != col;
    }

    public int delete(String strDelKeyID) {
        // Returns the number of rows deleted, which is 0 when no row has this KeyID.
        int iReturnValue = Db.update("delete from  dic_auditingtype where KeyID = ?",
                strDelKeyID);
        return iReturnValue;
    }
}
