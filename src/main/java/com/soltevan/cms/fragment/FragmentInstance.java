/*
 * Active-record model for t_fragmentinstance, the configured instances of a fragment. It adds a
 * lookup of the column an instance is bound to and a bulk delete for one template.
 */
package com.soltevan.cms.fragment;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.soltevan.model.Column;
import com.soltevan.model.Site;
import com.jfinal.plugin.activerecord.Db;

/**
 * 片段实例
 */
@TableBind(tableName = "t_fragmentinstance", pkName = "keyid")
public class FragmentInstance extends BaseModel<FragmentInstance> {

	public static final FragmentInstance dao = new FragmentInstance();

	/**
	 * 获得当前片段所关联的栏目
	 * 
	 * @param fragmentName
	 * @param site
	 * @return
	 */
	public Column getColumnForFragment(String fragmentName, Site site) {
		String sql = "SELECT t_column.* FROM t_column INNER JOIN t_fragmentinstance ON t_fragmentinstance.columnid = t_column.ColumnID WHERE t_fragmentinstance.BindFragment = ? and t_column.siteid=?";
		// Joins on the instance's columnid and keeps only columns of the given site. If several
		// instances bind the same fragment name, findFirst returns only the first match, or null
		// when there is none.
		Column column = Column.dao.findFirst(sql, fragmentName, site.getStr("siteid"));
		return column;
	}

	/**
	 * 删除指定模板下的片段数据
	 * 
	 * @param templatefile
	 * @param siteid
	 */
	public void delForTemplate(String templatefile, String siteid) {
		String sql = "delete from t_fragmentinstance where templatefile=? and siteid=?";
		Db.update(sql, templatefile, siteid);
	}

}
