/*
 * ActiveRecord model bound to dic_lexicalonflag, with keyid as its primary key; the shared dao
 * instance handles its queries.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

/**
 * 词汇词性灯标签模型
 */
@TableBind(tableName = "dic_lexicalonflag", pkName = "keyid")
public class DIC_lexicalonflag extends BaseModel<DIC_lexicalonflag> {

    private static final long serialVersionUID = 9111334015232792865L;

    public static final DIC_lexicalonflag dao = new DIC_lexicalonflag();

}
