/*
 * Active-record model for t_fragmentparam, the configuration parameters of a fragment, shared
 * through dao.
 */
package com.soltevan.cms.fragment;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

/**
 * 片段的配置参数
 */
@TableBind(tableName = "t_fragmentparam", pkName = "keyid")
public class FragmentParam extends BaseModel<FragmentParam> {

	public static final FragmentParam dao = new FragmentParam();

}
