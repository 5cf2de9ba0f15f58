/*
 * Active-record model for t_fragmentinstancevalue, holding one named parameter value per row for a
 * fragment instance.
 */
package com.soltevan.cms.fragment;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

/**
 * 片段参数值
 * 
 */
@TableBind(tableName = "t_fragmentinstancevalue", pkName = "keyid")
public class FragmentInstanceValue extends BaseModel<FragmentInstanceValue> {

	public static final FragmentInstanceValue dao = new FragmentInstanceValue();

}
