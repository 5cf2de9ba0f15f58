/*
 * Active-record model for table t_crawlerfield, the capture fields, keyed by keyid, with a shared
 * dao.
 */
package com.soltevan.cms.crawler;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

/**
 * 采集字段
 */
@TableBind(tableName = "t_crawlerfield", pkName = "keyid")
public class CrawlerField extends BaseModel<CrawlerField> {
	public static CrawlerField dao = new CrawlerField();
}
