/*
 * Active-record model mapped to t_templategroup with primary key keyid; dao serves queries.
 */
package com.soltevan.cms.template;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_templategroup", pkName = "keyid")
public class TemplateGroup extends BaseModel<TemplateGroup> {
  public static final TemplateGroup dao = new TemplateGroup();
}
