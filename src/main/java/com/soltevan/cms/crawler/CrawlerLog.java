/*
 * Active-record model for table t_crawlerlog, keyed by keyid, with a final shared dao.
 */
package com.soltevan.cms.crawler;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_crawlerlog", pkName = "keyid")
public class CrawlerLog extends BaseModel<CrawlerLog> {
	public static final CrawlerLog dao = new CrawlerLog();
}
