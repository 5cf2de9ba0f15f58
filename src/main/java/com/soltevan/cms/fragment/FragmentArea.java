/*
 * Active-record model for t_fragmentarea rows keyed by keyid; dao is the shared entry point for
 * queries.
 */
package com.soltevan.cms.fragment;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_fragmentarea", pkName = "keyid")
public class FragmentArea extends BaseModel<FragmentArea> {

	public static final FragmentArea dao = new FragmentArea();

}
