/*
 * Active-record model for t_fragmentbind rows keyed by keyid, shared through the static dao.
 */
package com.soltevan.cms.fragment;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

/**
 * 布局单元绑定关系
 * 
 */
@TableBind(tableName = "t_fragmentbind", pkName = "keyid")
public class FragmentBind extends BaseModel<FragmentBind> {

	public static final FragmentBind dao = new FragmentBind();

}
