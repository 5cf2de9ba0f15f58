/*
 * Active-record model for t_fragment rows keyed by keyid, reached through the shared dao, with a
 * bulk delete limited to one template and site.
 */
package com.soltevan.cms.fragment;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Db;

@TableBind(tableName = "t_fragment", pkName = "keyid")
public class Fragment extends BaseModel<Fragment> {

	public static final Fragment dao = new Fragment();

	/**
	 * 删除指定模板下的片段数据
	 * 
	 * @param templatefile
	 * @param siteid
	 */
	public void delForTemplate(String templatefile, String siteid) {
		String sql = "delete from t_fragment where templatefile=? and siteid=?";
		// Removes every row matching both values; no match is not an error.
		Db.update(sql, templatefile, siteid);
	}

}
