/*
 * Active-record model for t_praiselog, keyed by keyid; each row is one user's like of one web
 * item.
 */
package com.soltevan.cms.statistics;

import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Model;

/**
 * 点赞记录表(PraiseLog)表实体类
 */
@TableBind(tableName = "t_praiselog", pkName = "keyid")
public class PraiseLog extends Model<PraiseLog> {
    
    public static PraiseLog dao = new PraiseLog();
}
