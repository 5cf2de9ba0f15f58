/*
 * Active-record model for table t_urlrule, keyed by keyid; dao is the shared instance used for
 * queries.
 */
package com.soltevan.cms.urlrule;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_urlrule" , pkName = "keyid")
public class UrlRule extends BaseModel<UrlRule> {
	public static final UrlRule dao = new UrlRule();
}
