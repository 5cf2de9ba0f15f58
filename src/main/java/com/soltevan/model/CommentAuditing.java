/*
 * ActiveRecord model bound to t_commentauditing, with keyid as its primary key; the shared dao
 * instance serves its queries.
 */
package com.soltevan.model;

import com.soltevan.core.BaseModel;
import com.soltevan.core.tablebind.TableBind;

@TableBind(tableName = "t_commentauditing", pkName = "keyid")
public class CommentAuditing extends BaseModel<CommentAuditing> {

	private static final long serialVersionUID = 1479617158483198289L;

	public static final CommentAuditing dao = new CommentAuditing();
}
