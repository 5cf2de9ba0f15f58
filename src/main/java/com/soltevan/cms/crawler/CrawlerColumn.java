/*
 * Active-record model for table t_crawlercolumn, keyed by keyid, with a shared dao for queries.
 */
package com.soltevan.cms.crawler;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_crawlercolumn", pkName = "keyid")
public class CrawlerColumn extends BaseModel<CrawlerColumn> {
	public static CrawlerColumn dao = new CrawlerColumn();
}
