/*
 * Active-record model for table t_urlrulegroup, keyed by keyid; dao is the shared query instance.
 */
package com.soltevan.cms.urlrule;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_urlrulegroup" , pkName = "keyid")
public class UrlRuleGroup extends BaseModel<UrlRuleGroup> {
	public static final UrlRuleGroup dao = new UrlRuleGroup();
}
