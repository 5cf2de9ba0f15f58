/*
 * Model for the t_role table, keyed by keyid, with dao as the shared query instance.
 */
package com.soltevan.platform.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

/**
 * 角色
 */
@TableBind(tableName = "t_role", pkName = "keyid")
public class Role extends BaseModel<Role> {

	private static final long serialVersionUID = 1L;

	public static final Role dao = new Role();
}
