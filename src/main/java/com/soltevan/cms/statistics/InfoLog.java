/*
 * Model for per-article access statistics, built on BaseModel, with one shared dao instance for
 * queries.
 */
package com.soltevan.cms.statistics;

import com.soltevan.core.BaseModel;

/**
 * 文章访问统计表(InfoLog)表实体类
 */
public class InfoLog extends BaseModel<InfoLog> {
    
    private static final long serialVersionUID = -5143830253684596982L;
	public static final InfoLog dao = new InfoLog();
}
