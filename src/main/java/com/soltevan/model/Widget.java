/*
 * Active-record model for t_widget keyed by keyid. It extends the framework Model directly rather
 * than BaseModel.
 */
package com.soltevan.model;

import com.soltevan.core.tablebind.TableBind;
import com.jfinal.plugin.activerecord.Model;

@TableBind(tableName = "t_widget", pkName = "keyid")
public class Widget extends Model<Widget> {
	private static final long serialVersionUID = -7425666552202736568L;
	public static final Widget dao = new Widget();
	
}
