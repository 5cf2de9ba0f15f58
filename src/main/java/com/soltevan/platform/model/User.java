/*
 * Model for t_user, keyed by keyid; findByUserID looks a row up by the userid column, the same
 * column LoginController matches at sign-in.
 */
package com.soltevan.platform.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

/**
 * 用户
 */
@TableBind(tableName = "t_user", pkName = "keyid")
public class User extends BaseModel<User> {

	private static final long serialVersionUID = 1L;

	public static final User dao = new User();

	public User findByUserID(String userid) {
		return findFirst("select * from t_user where userid=?", userid);
	}
}
