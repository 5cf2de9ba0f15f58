/*
 * Active-record model for t_datelog, keyed by keyid, whose rows hold daily pv, uv and ip counts by
 * log type, site and column.
 */
package com.soltevan.cms.statistics;

import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Model;

/**
 * 日(天)访问统计(DateLog)表实体类
 */
@TableBind(tableName = "t_datelog", pkName = "keyid")
public class DateLog extends Model<DateLog> {
    
    private static final long serialVersionUID = -4059581251853732768L;
   public static DateLog dao = new DateLog();
}
