/*
 * Active-record model for table t_rssgroup, keyed by keyid and reached through dao.
 */
package com.soltevan.cms.rss;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_rssgroup", pkName = "keyid")
public class RssGroup extends BaseModel<RssGroup> {
	public static final RssGroup dao = new RssGroup();
}
