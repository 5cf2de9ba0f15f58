/*
 * ActiveRecord model for the dic_easyerror dictionary, a tree linked by ParentID with TreePath
 * recording each entry's ancestry. It loads one level at a time with leaf flags, or the whole set
 * ordered for tree building. It also checks TName uniqueness and deletes an entry together with
 * the rows whose TreePath contains its KeyID.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

/**
 * 易错词
 */
@TableBind(tableName = "dic_easyerror", pkName = "keyid")
public class DIC_easyerror extends BaseModel<DIC_easyerror> {

    private static final long serialVersionUID = 5835957461022278358L;

    public static final DIC_easyerror dao = new DIC_easyerror();

    public List<Record> getByTree(String strParentID) {
        // isleaf is 'true' when no row has this entry as its parent, so the tree view can expand a
        // level only when that level has children.
        List<Record> list = Db.find(
                "select s.*, case (select  count(*)  from dic_easyerror where ParentID=s.KeyID )"
                        + " when 0 then 'true' else 'false' END as isleaf from dic_easyerror s where s.parentid=?    order by s.sortID asc",
                strParentID);
        return list;
    }

    public List<DIC_easyerror> getAllData() {
        // Sorting by parentid then sortID groups siblings together in display order.
        return  find("select * from dic_easyerror  order by parentid,sortID asc");
    }

    public boolean checkTName(String strTName) {
        DIC_easyerror col = dao.findFirst("select KeyID from dic_easyerror where TName = ?",strTName);
        return null != col;
    }

    public boolean checkTNameForEdit(String strTName, String strKeyID) {
        // Excludes the entry being edited, so keeping its current name is not treated as a
        // duplicate.
        DIC_easyerror col = dao.findFirst("select KeyID from dic_easyerror where TName = ? and KeyID !=?",strTName,strKeyID);
        return null != col;
    }

    public int delete(String strDelKeyID) {
        // Matches TreePath rather than KeyID. For KeyID K the pattern is %K%, which removes every
        // row whose TreePath contains K, and the returned count includes all of them.
        int iReturnValue = Db.update("delete from  dic_easyerror where TreePath like ?",
                "%"+strDelKeyID+"%");
        return iReturnValue;
    }
}
