/*
 * Model for t_watermark keyed by keyid. TEXT and PIC hold the same strings that
 * Site.getSiteWatermark compares the type against.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_watermark", pkName = "keyid")
public class Watermark extends BaseModel<Watermark>{

	public static final String TEXT = "text";
	public static final String PIC = "pic";
	public static final Watermark dao = new Watermark();
}
