/*
 * Active-record model for t_sensitive rows, each listing the dictionary words found in one page,
 * with site and URL.
 */
package com.soltevan.cms.sensitive;

import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Model;

/**
 * 敏感词映射表. <br/>
 */
@TableBind(tableName = "t_sensitive", pkName = "keyid")
public class Sensitive extends Model<Sensitive> {
  
	private static final long serialVersionUID = 169686847360L;
	public static final Sensitive dao = new Sensitive();
}
