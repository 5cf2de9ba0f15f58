/*
 * ActiveRecord model for the dic_tag dictionary, a tree of tags linked by ParentID with TreePath
 * recording ancestry. It loads one level with leaf flags or all rows ordered for tree building. It
 * also checks TName uniqueness and deletes a tag along with the rows whose TreePath contains its
 * KeyID.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

/**
 * 标签
 */
@TableBind(tableName = "dic_tag", pkName = "keyid")
public class DIC_tag extends BaseModel<DIC_tag> {

    private static final long serialVersionUID = 524767683444084766L;

    public static final DIC_tag dao = new DIC_tag();

    public List<Record> getByTree(String strParentID) {
        // isleaf is 'true' when no tag has this one as its parent, which tells the tree view
        // whether a node can expand.
        List<Record> list = Db.find(
                "select s.*, case (select  count(*)  from dic_tag where ParentID=s.KeyID )"
                        + " when 0 then 'true' else 'false' END as isleaf from dic_tag s where s.parentid=?    order by s.sortID asc",
                strParentID);
        return list;
    }

    public List<DIC_tag> getAllData() {
        // Sorting by parentid then sortID keeps siblings together in display order.
        return  find("select * from dic_tag  order by parentid,sortID asc");
    }

    public boolean checkTName(String strTName) {
        DIC_tag col = dao.findFirst("select KeyID from dic_tag where TName = ?",strTName);
        return null != col;
    }

    public boolean checkTNameForEdit(String strTName, String strKeyID) {
        // Excludes the tag being edited, so keeping its current name is not a clash.
        DIC_tag col = dao.findFirst("select KeyID from dic_tag where TName = ? and KeyID !=?",strTName,strKeyID);
        return null != col;
    }

    public int delete(String strDelKeyID) {
        // For KeyID K the pattern is %K%, so every row whose TreePath contains K is deleted, and
        // the returned count covers all of them.
        int iReturnValue = Db.update("delete from  dic_tag where TreePath like ?",
                "%"+strDelKeyID+"%");
        return iReturnValue;
    }
}
