/*
 * Model for t_org, keyed by keyid; findByOrgID looks a row up by its orgid column and returns the
 * first match or null.
 */
package com.soltevan.platform.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

/**
 * 机构
 */
@TableBind(tableName = "t_org", pkName = "keyid")
public class Org extends BaseModel<Org> {

	private static final long serialVersionUID = 1L;

	public static final Org dao = new Org();

	public Org findByOrgID(String orgid) {
		return findFirst("select * from t_org where orgid=?", orgid);
	}
}
