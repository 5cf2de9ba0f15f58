/*
 * Active-record model for table t_crawler, keyed by keyid, queried through the shared dao.
 */
package com.soltevan.cms.crawler;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_crawler", pkName = "keyid")
public class Crawler extends BaseModel<Crawler> {
	public static final Crawler dao = new Crawler();
}
