/*
 * Active-record model mapped to table t_rss with primary key keyid.
 */
package com.soltevan.cms.rss;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_rss", pkName = "keyid")
public class Rss extends BaseModel<Rss> {
	public static final Rss dao = new Rss();
}
