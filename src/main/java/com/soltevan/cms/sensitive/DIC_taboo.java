package com.soltevan.cms.sensitive;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

/**
 * 敏感词字典表. <br/>
 */
@TableBind(tableName = "dic_taboo", pkName = "keyid")
public class DIC_taboo extends BaseModel<DIC_taboo> {

	private static final long serialVersionUID = 2271209757352039524L;
	public static final DIC_taboo dao = new DIC_taboo();

    /**
     * 获取树形结构
     * @param strParentID 父节点ID
     * @return List<Record> list
     */
    public List<Record> getByTree(String strParentID) {
        List<Record> list = Db.find("select s.*, case (select  count(*)  from dic_taboo where ParentID=s.KeyID ) when 0 then 'true' else 'false' END as isleaf from dic_taboo s where s.parentid=?    order by s.sortID asc",strParentID);
        return list;
    }

    /**
     * 找出所有的树形结构数据
     * @return List<DIC_taboo> 敏感词集合
     */
    public List<DIC_taboo> getAllData(){
        return find("select * from dic_taboo  order by parentid,sortID asc");
    }

    /**
     * 敏感词检查
     * @param strTName 敏感词名称
     * @return boolean 是否存在相同的词语
     */
    public  boolean checkTName(String strTName) {
        DIC_taboo col = dao.findFirst("select KeyID from dic_taboo where TName = ?",strTName);
        return col != null;
    }


    /**
     * 编辑敏感词检查
     * @param strTName 敏感词名称
     * @param strKeyID 编辑敏感词ID
     * @return boolean 是否存在相同的敏感词
     */
    public  boolean checkTNameForEdit(String strTName, String strKeyID) {
        DIC_taboo col = dao.findFirst("select KeyID from dic_taboo where TName = ? and KeyID !=?",strTName,strKeyID);
        return col != null;
    }


    /**
     * 删除数据
     * @param strDelKeyID 删除的ID
     * @return int 结果
     */
    public  int delete(String strDelKeyID) {
        int iReturnValue = Db.update("delete from  dic_taboo where TreePath like ?","%" + strDelKeyID + "%");
        return iReturnValue;
    }
}
