/*
 * Active-record model bound to t_link with primary key keyid, used through its shared static dao
 * instance.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_link", pkName = "keyid")
public class Link extends BaseModel<Link> {

	
	private static final long serialVersionUID = -7671157692400181679L;
	public static final Link dao = new Link();
}
